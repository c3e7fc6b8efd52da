<cfparam name="url.n" default="5"><cfset tmp = "page">
<cffunction name="greet" output="false"><cfargument name="who" required="yes"><cfargument name="greeting" default="Hello">
<cfset var tmp = greeting & " " & who><cfreturn tmp & "!"></cffunction>
<cfscript>
function fact(n) { var r = 1; if (n GT 1) r = n * fact(n - 1); return r; }
function both(a, b) { var tmp = greet(b, a); return UCase(tmp); }
</cfscript>
<cfoutput>#greet("Ann")#|#greet(greeting="Hi", who="Bob")#|#fact(url.n)#|#both("Yo", "Cy")#|#tmp#|#IsCustomFunction(greet)#,#IsCustomFunction("Len")#</cfoutput>
