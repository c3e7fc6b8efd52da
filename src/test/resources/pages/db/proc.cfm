<cfquery datasource="smithdb">
  create alias if not exists twice as 'Integer twice(Integer x) { return x * 2; }'
</cfquery>
<cfquery datasource="smithdb">
  create alias if not exists starts_with as 'ResultSet f(Connection c, String s) throws SQLException {
    PreparedStatement p = c.prepareStatement("select x from system_range(1, 22) where cast(x as varchar) like ? order by x");
    p.setString(1, s + "%"); return p.executeQuery(); }'
</cfquery>
<cfstoredproc procedure="twice" datasource="smithdb">
  <cfprocparam type="inout" variable="doubled" value="21" cfsqltype="cf_sql_integer">
</cfstoredproc>
<cfstoredproc procedure="starts_with" datasource="smithdb">
  <cfprocparam value="2" cfsqltype="cf_sql_varchar">
  <cfprocresult name="found">
</cfstoredproc>
<cfstoredproc procedure="starts_with" datasource="smithdb">
  <cfprocparam type="inout" variable="first" value="1" cfsqltype="cf_sql_varchar">
  <cfprocresult name="ones">
</cfstoredproc>
<cfoutput>#doubled#|#found.recordcount#|#ValueList(found.x)#|#first#|#ones.recordcount#</cfoutput>
