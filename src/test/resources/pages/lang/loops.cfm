<cfparam name="url.n" default="3"><cfsetting enablecfoutputonly="yes">
<cfloop index="i" from="#url.n#" to="1" step="-1"><cfoutput>#i#</cfoutput></cfloop><cfoutput>|</cfoutput>
<cfloop index="i" from="1" to="#url.n#" step="2"><cfoutput>#i#</cfoutput></cfloop><cfoutput>|</cfoutput>
<cfset k = 0><cfloop condition="k LT url.n"><cfset k = k + 1><cfif k EQ 2><cfcontinue></cfif><cfoutput>#k#</cfoutput></cfloop><cfoutput>|</cfoutput>
<cfloop list="a;b,c;;d" index="x" delimiters=";,"><cfif x EQ "d"><cfbreak></cfif><cfoutput>#x#</cfoutput></cfloop><cfoutput>|</cfoutput>
<cfset s = StructNew()><cfset s.one = 1><cfset s.two = 2><cfset t = 0>
<cfloop collection="#s#" item="key"><cfset t = t + s[key]></cfloop><cfoutput>#t#|</cfoutput>
<cfscript>
r = "";
for (i = 1; i LTE url.n * 2; i = i + 1) { if (i MOD 2) continue; r = r & i; if (i GTE 4) break; }
j = 0; while (true) { j = j + 1; if (j GT url.n) break; }
for (key in s) r = r & len(key);
WriteOutput(r & "," & j);
</cfscript>
<cfsetting enablecfoutputonly="no">
