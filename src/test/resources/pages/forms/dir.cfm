<cfif url.op EQ "create"><cfdirectory action="create" directory="#url.dir#/made"></cfif>
<cfif url.op EQ "rename"><cfdirectory action="rename" directory="#url.dir#/made" newdirectory="renamed"></cfif>
<cfif url.op EQ "delete"><cfdirectory action="delete" directory="#url.dir#/renamed"></cfif>
<cfdirectory action="list" directory="#url.dir#" name="files" sort="name asc">
<cfoutput query="files">#files.name#|#files.type#|#files.size#;</cfoutput>
<cfdirectory action="list" directory="#url.dir#" name="txt" filter="*.txt"><cfoutput>txt=#txt.recordcount#;</cfoutput>
