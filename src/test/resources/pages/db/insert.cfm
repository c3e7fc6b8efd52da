<cfquery datasource="smithdb">drop table if exists people</cfquery>
<cfquery datasource="smithdb">
  create table people (id int primary key, name varchar(40), born date, score decimal(5,2))
</cfquery>
<cfset who = "O'Hara">
<cfquery datasource="smithdb">insert into people (id, name) values (1, '#who#')</cfquery>
<cfquery datasource="smithdb">
  insert into people values (<cfqueryparam value="2" cfsqltype="cf_sql_integer">,
    <cfqueryparam value="D'Arcy" cfsqltype="CF_SQL_VARCHAR" maxlength="10">,
    <cfqueryparam value="2020-03-04" cfsqltype="cf_sql_date">, <cfqueryparam value="1.5" cfsqltype="cf_sql_decimal">)
</cfquery>
<cfquery datasource="smithdb">insert into people (id, name) values (3, <cfqueryparam null="yes" cfsqltype="cf_sql_varchar">)</cfquery>
<cfset cond = "name <> 'O''Hara'">
<cfquery name="q" datasource="smithdb">
  select id, name, born, score from people where id in (<cfqueryparam value="1;2;3" list="yes" separator=";" cfsqltype="cf_sql_integer">)
  and #PreserveSingleQuotes(cond)# order by id
</cfquery>
<cfquery name="all" datasource="smithdb">select name from people where name = '#who#'</cfquery>
<cfoutput>#q.recordcount#|#q.columnlist#|#q.name#|#q.name[1]#|#DateFormat(q.born, "yyyy-mm-dd")#|#q.score#|#all.recordcount#</cfoutput>
