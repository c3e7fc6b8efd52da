<cfif IsDefined("url.color")><cfset client.color = url.color></cfif>
<cfif IsDefined("url.del")><cfset DeleteClientVariable("color")></cfif>
<cfoutput>color=<cfif IsDefined("client.color")>#client.color#</cfif>;list=#GetClientVariablesList()#;</cfoutput>
