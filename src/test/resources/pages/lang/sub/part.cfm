<cfoutput>part:#shared#</cfoutput><cfset shared = "changed"><cfinclude template="leaf.cfm">
