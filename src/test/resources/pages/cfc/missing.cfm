<cfif url.what EQ "component">
<cfset x = CreateObject("component", "shapes.Nope")>
<cfelseif url.what EQ "method">
<cfset x = CreateObject("component", "shapes.Square")>
<cfset x.nope()>
<cfelseif url.what EQ "private">
<cfset x = CreateObject("component", "shapes.Square")>
<cfset x.secret()>
<cfelse>
<cf_nope>
</cfif>
