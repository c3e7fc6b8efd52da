<cfif thistag.executionMode EQ "start">
<cfset items = "">
<cfelse>
<cfset thistag.generatedContent = "items=" & items & "|" & Trim(thistag.generatedContent)>
</cfif>
