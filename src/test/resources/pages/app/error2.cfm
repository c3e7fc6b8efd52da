<cferror type="request" template="errorpage.cfm">
<cferror type="exception" exception="expression" template="exprerror.cfm">
<cfif IsDefined("url.any")><cferror type="exception" exception="any" template="exprerror.cfm"></cfif>
<cfif IsDefined("url.expr")><cfset x = NoSuchVariable><cfelse><cfthrow message="boom" detail="the gizmo broke"></cfif>
