<cfif thistag.executionMode EQ "start">
<cfset n = 0>
<cfelse>
<cfset n = n + 1>
<cfif n LT 3><cfexit method="loop"></cfif>
</cfif>
