<cfif url.step is "create">
<cfquery datasource="smithdb">drop table if exists members</cfquery>
<cfquery datasource="smithdb">create table members (id int primary key, name varchar(20), town varchar(20))</cfquery>
<cfelseif url.step is "insert">
<cfinsert datasource="smithdb" tablename="members">
<cfelse>
<cfupdate datasource="smithdb" tablename="members" formfields="id,town">
</cfif>
<cfquery name="m" datasource="smithdb">select * from members order by id</cfquery>
<cfoutput query="m">#id#:#name#:#town#;</cfoutput>
