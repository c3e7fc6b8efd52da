<cfoutput>Custom error page: #error.message#</cfoutput>
