<cfmodule name="cfctest.box" title="N">viaName</cfmodule>
