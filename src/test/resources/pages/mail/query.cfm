<cfset q = QueryNew("email,item")>
<cfloop list="a@localhost:pen,a@localhost:ink,b@localhost:cup" index="row">
<cfset QueryAddRow(q)>
<cfset QuerySetCell(q, "email", ListFirst(row, ":"))>
<cfset QuerySetCell(q, "item", ListLast(row, ":"))>
</cfloop>
<cfmail query="q" maxrows="2" to="#email#" from="shop@localhost" subject="Row #currentrow#">Item #item#</cfmail>
<cfmail query="q" group="email" to="#email#" from="shop@localhost" subject="Group">Items:<cfoutput> #item#</cfoutput></cfmail>
sent
