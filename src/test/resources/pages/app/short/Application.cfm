<cfapplication name="shortapp" sessionmanagement="yes" sessiontimeout="#CreateTimeSpan(0,0,0,1)#">
