<cfset request.trail = "near">
