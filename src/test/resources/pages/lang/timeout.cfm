<cfsetting requesttimeout="1">
<cfloop condition="true"></cfloop>
