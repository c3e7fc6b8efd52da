<cfif IsDefined("url.color")><cfset client.color = url.color></cfif>
<cfif IsDefined("url.del")><cfset DeleteClientVariable("color")></cfif>
<cfif IsDefined("url.go")><cflocation url="client.cfm" addtoken="no"></cfif>
<cfoutput>color=<cfif IsDefined("client.color")>#client.color#</cfif>;list=#GetClientVariablesList()#;hits=#client.hitcount#;</cfoutput>
