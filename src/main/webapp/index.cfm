<!--- src/main/webapp/index.cfm: the first page --->
<cfset today = Now()>
<cfset langs = ListToArray("CFML,Java")>
<cfoutput>
<h1>Hello from Smith</h1>
<p>It is #DateFormat(today, "yyyy-mm-dd")#; 2 + 3 * 4 = #2 + 3 * 4#.</p>
<p>#ArrayLen(langs)# languages: #ArrayToList(langs, " and ")#.</p>
</cfoutput>
