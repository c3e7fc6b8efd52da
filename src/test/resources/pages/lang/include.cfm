<cfset shared = "main"><cfinclude template="sub/part.cfm"><cfoutput>|#shared#|#fromPart#</cfoutput><cfif IsDefined("url.stop")><cfabort></cfif>|end
