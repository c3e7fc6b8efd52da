<cfparam name="url.p" default="7"><cfparam name="url.p" type="numeric"><cfparam name="local1" default="#url.p + 1#"><cfoutput>#url.p#,#local1#</cfoutput>
