<cfset sq = CreateObject("component", "cfc.shapes.Square")>
<cfset sq.init(4)>
<cfset sq.setLabel("square")>
<cfset meta = GetMetaData(sq)>
<cfoutput>#sq.describe()#;super=#sq.parentArea()#;base=#meta.extends.name#;</cfoutput>
