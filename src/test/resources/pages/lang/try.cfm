<cfparam name="url.t" default="my.app.err"><cfoutput><cftry>
<cfthrow type="#url.t#" message="m1" detail="d1" errorcode="e1" extendedinfo="x1">
<cfcatch type="expression">E:#cfcatch.type#</cfcatch>
<cfcatch type="my.app">M:#cfcatch.type#/#cfcatch.message#/#cfcatch.detail#/#cfcatch.errorcode#/#cfcatch.extendedinfo#</cfcatch>
<cfcatch type="any">A:#cfcatch.type#/#cfcatch.message#</cfcatch></cftry>|<cftry><cftry><cfset x = 1 / 0>
<cfcatch type="expression"><cfset inner = cfcatch.type><cfrethrow></cfcatch></cftry>
<cfcatch type="any">R:#inner#/#cfcatch.type#</cfcatch></cftry>|<cftry><cfthrow object="#CreateObject('java', 'java.lang.IllegalStateException').init('boom')#">
<cfcatch type="java.lang.IllegalStateException">J:#cfcatch.message#</cfcatch></cftry>|<cfscript>
try { z = nosuch; } catch (expression e) { r = "S:" & e.type; }
try { try { y = 1 / 0; } catch (application e) { r = "no"; } } catch (any e2) { r = r & "," & e2.type; }
</cfscript>#r#</cfoutput>
