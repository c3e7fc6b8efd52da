<cfset who = "Ann">
<cfmail to="ann@localhost" from="shop@localhost" cc="boss@localhost" replyto="desk@localhost" subject="Hello #who#" mailerid="SmithTest" wraptext="20">Dear #who#, your order ## 7 is on its way to you today.</cfmail>
sent
