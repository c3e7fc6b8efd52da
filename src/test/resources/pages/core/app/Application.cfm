<cfset request.trail = "top">
