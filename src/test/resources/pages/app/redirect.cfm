before redirect
<cfif IsDefined("url.token")><cflocation url="counter.cfm?x=1"><cfelse><cflocation url="counter.cfm" addtoken="no"></cfif>
after redirect
