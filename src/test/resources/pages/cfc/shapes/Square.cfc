<cfcomponent extends="Shape">
	<cfproperty name="side" type="numeric">
	<cfset variables.side = 2>
	<cffunction name="init">
		<cfargument name="side">
		<cfset variables.side = arguments.side>
		<cfreturn this>
	</cffunction>
	<cffunction name="area" returntype="numeric">
		<cfreturn variables.side * variables.side>
	</cffunction>
	<cffunction name="add">
		<cfargument name="a">
		<cfargument name="b">
		<cfreturn arguments.a + arguments.b + secret()>
	</cffunction>
	<cffunction name="secret" access="private">
		<cfreturn 100>
	</cffunction>
	<cffunction name="parentArea">
		<cfreturn super.area()>
	</cffunction>
</cfcomponent>
