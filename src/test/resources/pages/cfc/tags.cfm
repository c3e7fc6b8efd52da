<cf_box name="n1" title="T">inner</cf_box>
<cfoutput>caller=#boxName#;</cfoutput>
<cfmodule template="box.cfm" title="M">viaTemplate</cfmodule>
<cfset ac = StructNew()><cfset ac.title = "C"><cfset ac.name = "n2">
<cfmodule template="box.cfm" attributecollection="#ac#" title="E">both</cfmodule>
<cfoutput>#boxName#;</cfoutput>
<cf_skip>never shown</cf_skip>
<cf_loop>x</cf_loop>
