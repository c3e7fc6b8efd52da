<cfset name = "Bob">
<cfmail to="bob@localhost" from="shop@localhost" subject="News">
<cfmailpart type="text">Text for #name#</cfmailpart>
<cfmailpart type="html"><b>Html for #name#</b></cfmailpart>
</cfmail>
sent
