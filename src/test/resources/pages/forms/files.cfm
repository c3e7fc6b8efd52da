<cfset d = url.dir>
<cffile action="write" file="#d#/a.txt" output="one">
<cffile action="append" file="#d#/a.txt" output="two">
<cffile action="read" file="#d#/a.txt" variable="content">
<cffile action="copy" source="#d#/a.txt" destination="#d#/b.txt">
<cffile action="rename" source="#d#/b.txt" destination="#d#/c.txt">
<cfdirectory action="create" directory="#d#/sub">
<cffile action="move" source="#d#/c.txt" destination="#d#/sub">
<cffile action="copy" source="#d#/a.txt" destination="#d#/gone.txt">
<cffile action="delete" file="#d#/gone.txt">
<cffile action="copy" source="#d#/a.txt" destination="m.txt" attributes="normal" mode="600">
<cftry><cffile action="copy" source="#d#/a.txt" destination="#d#"><cfcatch></cfcatch></cftry>
<cfoutput>[#content#]</cfoutput>
