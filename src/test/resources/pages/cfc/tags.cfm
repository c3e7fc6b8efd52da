<cf_box name="n1" title="T">inner</cf_box>
<cfoutput>caller=#boxName#;</cfoutput>
<cfmodule template="box.cfm" title="M">viaTemplate</cfmodule>
<cf_skip>never shown</cf_skip>
<cf_loop>x</cf_loop>
