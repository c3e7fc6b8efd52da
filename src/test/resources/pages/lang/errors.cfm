<cfparam name="url.e" default="throw">before
<cffunction name="need"><cfargument name="a" required="true"><cfreturn a></cffunction>
<cfif url.e IS "throw"><cfthrow type="lang.fail" message="thrown here" detail="some detail">
<cfelseif url.e IS "include"><cfinclude template="nosuchpage.cfm">
<cfelseif url.e IS "arg"><cfset need()>
<cfelse><cfabort showerror="stopped here"></cfif>
