<cfmail to="cid@localhost" from="shop@localhost" subject="Files" type="html"><img src="cid:logo"> see the note
<cfmailparam file="note.txt" type="text/plain">
<cfmailparam file="note.txt" contentid="logo">
<cfmailparam name="X-Order" value="42">
</cfmail>
sent
