<cfset list = CreateObject("java", "java.util.ArrayList").init()>
<cfset list.add("a")>
<cfset list.add("b")>
<cfobject type="java" class="java.lang.StringBuffer" name="sb">
<cfset sb.init("x")>
<cfset sb.append("y")>
<cfset int = CreateObject("java", "java.lang.Integer")>
<cfset now = CreateObject("java", "java.lang.System").currentTimeMillis()>
<cfoutput>size=#list.size()#;first=#list.get(0)#;sb=#sb.toString()#;len=#sb.length()#;max=#int.MAX_VALUE#;hex=#int.toHexString(255)#;time=#now GT 0#;</cfoutput>
