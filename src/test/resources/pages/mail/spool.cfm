<cfmail server="127.0.0.1" port="#url.port#" timeout="5" to="x@localhost" from="shop@localhost" subject="Spooled" spoolenable="yes">later</cfmail>
after
