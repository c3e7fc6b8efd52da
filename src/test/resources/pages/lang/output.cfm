<cfparam name="url.o" default="1"><cfsavecontent variable="saved"><cfoutput>[#url.o#]</cfoutput></cfsavecontent>
<cfsilent>hidden<cfsilent>deeper</cfsilent><cfset inSilent = "set"></cfsilent>
<cfsetting enablecfoutputonly="yes" showdebugoutput="no" requesttimeout="30">a<cfsetting enablecfoutputonly="yes">b<cfsetting enablecfoutputonly="no">c
<cfoutput>#saved##inSilent#<cfoutput>(#url.o * 2#)</cfoutput></cfoutput><cfsetting enablecfoutputonly="no">|d
<cftimer label="in" type="inline">T1</cftimer><cftimer label="out" type="outline">T2</cftimer><cftimer label="cm" type="comment">T3</cftimer><cftimer label="dbg">T4</cftimer>
