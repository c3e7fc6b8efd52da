<cfinput type="text" name="lost">
