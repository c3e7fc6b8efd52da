<cfparam name="url.a" default="none"><cfparam name="form.f" default="none"><!--- gone <cfset n = 0> --->
<cfset n = 5><cfset st.inner.list = ArrayNew(1)><cfset st.inner.list[2] = StructNew()><cfset st.inner.list[2].k = "deep"><cfscript>
t = 0; for (i = 1; i LTE 3; i = i + 1) { t = t + i; } // 6
if (t GT 5) { r = "big"; } else { r = "small"; } /* block */ j = 0; while (j LT 2) j = j + 1;</cfscript>
text #n# <cfoutput>## #n# #st.inner.list[2].k# #ArrayLen(st.inner.list)# #UCase(Left("hello", 2))# #url.a# #form.f# #t# #r# #j#</cfoutput>
<cfif n GT 9>high<cfelseif n GT 4>mid<cfelse>low</cfif>
