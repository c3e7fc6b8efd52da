<cfquery datasource="smithpool">drop table if exists items</cfquery>
<cfquery datasource="smithpool">create table items (n int, label varchar(9))</cfquery>
<cfquery datasource="smithpool">insert into items values (1,'one'), (2,'two'), (3,'three'), (4,'four')</cfquery>
<cfquery name="items" datasource="smithpool">select * from items order by n</cfquery>
<cfset label = "page">
<cfloop query="items" startrow="2" endrow="3"><cfoutput>#currentrow#=#label#,</cfoutput></cfloop>
<cfloop query="items" startrow="4" endrow="9"><cfoutput>#items.label[currentrow]#;</cfoutput></cfloop>
<cfoutput>#label#|#ValueList(items.label)#|#items.recordcount#</cfoutput>
