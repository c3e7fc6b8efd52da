<cfset list = CreateObject("java", "java.util.ArrayList")>
<cfset list.init()>
<cfset list.add("a")>
<cfset list.add("b")>
<cfobject type="java" class="java.lang.StringBuffer" name="sb">
<cfset sb.init("x")>
<cfset sb.append("y")>
<cfset int = CreateObject("java", "java.lang.Integer")>
<cfset sys = CreateObject("java", "java.lang.System")>
<cfset now = sys.currentTimeMillis()>
<cfoutput>size=#list.size()#;first=#list.get(0)#;sb=#sb.toString()#;len=#sb.length()#;max=#int.MAX_VALUE#;hex=#int.toHexString(255)#;time=#now GT 0#;</cfoutput>
