<cfoutput>Expression handler: #error.type#</cfoutput>
