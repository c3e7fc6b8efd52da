<cfquery name="one" datasource="smithdb">select 1 as n</cfquery>
<cfstoredproc procedure="abs" datasource="smithdb"><cfprocparam type="in" value="-4" cfsqltype="cf_sql_integer"></cfstoredproc>
<cfoutput>#one.n#</cfoutput>
