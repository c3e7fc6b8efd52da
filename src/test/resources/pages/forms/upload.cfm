<cffile action="upload" filefield="doc" destination="#url.dir#/" nameconflict="#url.nc#" accept="text/plain">
<cfoutput>saved=#cffile.fileWasSaved#;file=#cffile.serverFile#;renamed=#cffile.fileWasRenamed#;</cfoutput>
