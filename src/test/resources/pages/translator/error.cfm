<cfset a = 1>
<cfoutput>
  #a# #nosuchvar#
</cfoutput>
