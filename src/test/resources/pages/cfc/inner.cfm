<cfif thistag.executionMode EQ "start">
<cfset data = GetBaseTagData("cf_outer")>
<cfset data.items = data.items & attributes.v>
<cfoutput>#GetBaseTagList()#;</cfoutput>
</cfif>
