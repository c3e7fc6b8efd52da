<cfcomponent hint="a shape">
	<cfproperty name="label" type="string">
	<cfset variables.label = "shape">
	<cffunction name="describe" returntype="string">
		<cfreturn "a " & variables.label & " of area " & area()>
	</cffunction>
	<cffunction name="area" returntype="numeric">
		<cfreturn 0>
	</cffunction>
	<cffunction name="setLabel">
		<cfargument name="label">
		<cfset variables.label = arguments.label>
		<cfreturn this>
	</cffunction>
</cfcomponent>
