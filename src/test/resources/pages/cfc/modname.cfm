<cfmodule name="cfctest.nbox" title="N">viaName</cfmodule>
<cf_nbox title="D">viaDefaultFolder</cf_nbox>
