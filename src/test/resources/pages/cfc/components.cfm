<cfset sq = CreateObject("component", "shapes.Square").init(3)>
<cfobject component="shapes.Square" name="sq2">
<cfinvoke component="#sq#" method="add" a="1" b="2" returnvariable="r1">
<cfinvoke component="shapes.Square" method="add" returnvariable="r2">
	<cfinvokeargument name="a" value="10">
	<cfinvokeargument name="b" value="5">
</cfinvoke>
<cfset args = StructNew()>
<cfset args.a = 1>
<cfset args.b = 2>
<cfinvoke component="#sq#" method="add" argumentcollection="#args#" b="7" returnvariable="r3">
<cffunction name="twice"><cfargument name="v"><cfreturn arguments.v * 2></cffunction>
<cfinvoke method="twice" v="4" returnvariable="r4">
<cfset meta = GetMetaData(sq)>
<cfoutput>area=#sq.area()#;sq2=#sq2.area()#;r1=#r1#;r2=#r2#;props=#meta.properties[1].name#;r3=#r3#;r4=#r4#;</cfoutput>
