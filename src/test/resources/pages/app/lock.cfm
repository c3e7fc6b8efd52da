<cfif IsDefined("url.reset")><cfset application.locked = 0></cfif>
<cflock scope="application" type="exclusive" timeout="30">
<cfset v = application.locked>
<cfloop from="1" to="300" index="i"><cfset w = i></cfloop>
<cfset application.locked = v + 1>
</cflock>
<cfoutput>locked=#application.locked#;</cfoutput>
