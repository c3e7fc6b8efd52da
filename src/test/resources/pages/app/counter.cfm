<cfparam name="session.count" default="0">
<cfset session.count = session.count + 1>
<cfparam name="application.visits" default="0">
<cfset application.visits = application.visits + 1>
<cfoutput>session=#session.count#;application=#application.visits#;</cfoutput>
