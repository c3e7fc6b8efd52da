<cfoutput>Expression handler: #error.type#;#error.detail#</cfoutput>
