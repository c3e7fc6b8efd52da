<cfset y = AlsoMissing>
