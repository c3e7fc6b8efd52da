<cfparam name="session.count" default="0">
<cfset session.count = session.count + 1>
<cfoutput>session=#session.count#;visits=#StructKeyExists(application, "visits")#;</cfoutput>
