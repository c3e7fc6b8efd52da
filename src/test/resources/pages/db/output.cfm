<cfquery datasource="smithdb">drop table if exists towns</cfquery>
<cfquery datasource="smithdb">create table towns (land varchar(9), city varchar(9), name varchar(9))</cfquery>
<cfquery datasource="smithdb">
  insert into towns values ('NO','Oslo','Ann'), ('NO','Oslo','Bob'), ('NO','oslo','Cid'), ('NO','Bergen','Eve'), ('IT','Rome','Dan')
</cfquery>
<cfquery name="t" datasource="smithdb">select * from towns order by land desc, city, name</cfquery>
<cfoutput query="t" startrow="2" maxrows="9">[#currentrow#:#name#]</cfoutput>
<cfoutput query="t" group="city">(#city#<cfoutput>-#name#</cfoutput>)</cfoutput>
<cfoutput query="t" group="city" groupcasesensitive="no">(#city#<cfoutput>-#name#</cfoutput>)</cfoutput>
<cfoutput query="t" group="land">{#land#<cfoutput group="city">(#city#<cfoutput>-#name#</cfoutput>)</cfoutput>}</cfoutput>
<cfquery name="none" datasource="smithdb">select * from towns where 1 = 0</cfquery>
<cfoutput query="none" group="city">never</cfoutput>
