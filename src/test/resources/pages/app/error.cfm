<cferror type="request" template="errorpage.cfm">
<cfif IsDefined("url.bad")><cferror type="request" template="badhandler.cfm"></cfif>
before error
<cfset x = NoSuchVariable>
