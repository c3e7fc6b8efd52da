<cfset q = QueryNew("id,label")><cfset QueryAddRow(q)><cfset QuerySetCell(q, "id", "1")><cfset QuerySetCell(q, "label", "Red")><cfset QueryAddRow(q)><cfset QuerySetCell(q, "id", "2")><cfset QuerySetCell(q, "label", "Blue")>
<html><head><title>form</title></head><body>
<cfform name="f1" action="form.cfm" preservedata="yes">
<cfinput type="text" name="age" required="yes" validate="integer" range="1,120" message="Age must be 1 to 120" class="wide" data-role="x">
<cfselect name="color" query="q" value="id" display="label" selected="2" required="yes" message="Pick a color"><option value="">none</option></cfselect>
<input type="submit">
</cfform></body></html>
