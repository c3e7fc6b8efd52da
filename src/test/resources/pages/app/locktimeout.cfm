<cflock name="apptest" type="readonly" timeout="1">
<cfif IsDefined("url.throw")><cflock name="apptest" type="exclusive" timeout="0.2">inner</cflock>
<cfelse><cflock name="apptest" type="exclusive" timeout="0.2" throwontimeout="no">inner</cflock></cfif>
after
</cflock>
