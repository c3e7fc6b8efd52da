<cfinclude template="udflib.cfm">
<cfoutput>#bad(1)#</cfoutput>
