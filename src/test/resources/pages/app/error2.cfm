<cferror type="request" template="errorpage.cfm">
<cferror type="exception" exception="expression" template="exprerror.cfm">
<cfif IsDefined("url.expr")><cfset x = NoSuchVariable><cfelse><cfthrow message="boom"></cfif>
