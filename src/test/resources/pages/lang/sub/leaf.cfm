<cfset fromPart = "leaf"><cfif IsDefined("url.exit")><cfexit></cfif>
