<cfif url.kind is "source">
<cfquery name="q" datasource="nosuchsource">select 1</cfquery>
<cfelseif url.kind is "sql">
<cfquery name="q" datasource="smithdb">select * from no_such_table</cfquery>
<cfelse>
<cfquery name="q" datasource="smithdb">select <cfqueryparam value="toolong" maxlength="3"></cfquery>
</cfif>
