<cfset list = CreateObject("java", "java.util.ArrayList").init()>
<cfset list.add("a")>
<cfset list.add("b")>
<cfobject type="java" class="java.lang.StringBuffer" name="sb">
<cfset sb.init("x")>
<cfset sb.append("y")>
<cfset int = CreateObject("java", "java.lang.Integer")>
<cfset now = CreateObject("java", "java.lang.System").currentTimeMillis()>
<cfset hm = CreateObject("java", "java.util.HashMap").init()>
<cfset hm.put("k", "v")>
<cfoutput>it=#list.iterator().hasNext()#;keys=#hm.keySet().size()#;sub=#list.subList(0, 1).size()#;size=#list.size()#;first=#list.get(0)#;sb=#sb.toString()#;len=#sb.length()#;max=#int.MAX_VALUE#;hex=#int.toHexString(255)#;time=#now GT 0#;</cfoutput>
