<cfoutput>#request.trail#</cfoutput><cfset request.trail = request.trail & "+p">
