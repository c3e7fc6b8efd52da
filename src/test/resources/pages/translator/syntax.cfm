<cfset a = 1>
<cfif a GT>x</cfif>
