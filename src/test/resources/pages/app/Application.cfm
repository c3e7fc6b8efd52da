<cfapplication name="smithapptest" sessionmanagement="yes" clientmanagement="yes" sessiontimeout="#CreateTimeSpan(0,0,30,0)#">
