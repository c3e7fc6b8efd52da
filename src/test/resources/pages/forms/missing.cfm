<cffile action="read" file="#url.dir#/nothere.txt" variable="x">
