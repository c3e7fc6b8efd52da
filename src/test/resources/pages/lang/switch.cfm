<cfparam name="url.v" default="b"><cfoutput>
<cfswitch expression="#url.v#"><cfdefaultcase>OTHER</cfdefaultcase><cfcase value="a">A</cfcase><cfcase value="b;c" delimiters=";">BC</cfcase><cfcase value="1,2">NUM</cfcase></cfswitch>
<cfscript>switch (url.v) { case "a": r = "sa"; break; case "b": case "c": r = "sbc"; break; default: r = "sd"; break; case 2: r = "s2"; }</cfscript>#r#</cfoutput>
