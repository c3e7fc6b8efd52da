<cfoutput>|end:#request.trail#</cfoutput>
