<cfif thistag.executionMode EQ "start">
<cfif IsDefined("attributes.name")><cfset caller.boxName = attributes.name></cfif>
<cfelse>
<cfset thistag.generatedContent = "[" & attributes.title & ":" & Trim(thistag.generatedContent) & "]">
</cfif>
