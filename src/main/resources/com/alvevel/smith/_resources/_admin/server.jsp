<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
ServerSettings s = cfg.getServerSettings();
Runtime rt = Runtime.getRuntime();
%><h2>Server</h2>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="server"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="save">
<table>
<tr><th>Free memory limit (KB)</th><td><input name="freememorylimit" value="<%= s.getFreeMemoryLimit() %>"> requests go to the out-of-memory page while less is free (0: no limit; free now: <%= (rt.freeMemory() + rt.maxMemory() - rt.totalMemory()) / 1024 %> KB)</td></tr>
<tr><th>Out-of-memory page</th><td><input name="outofmemorypage" value="<%= HtmlEncoder.text(s.getOutOfMemoryPage()) %>"> a path in the web app, such as /busy.jsp (empty: the internal page)</td></tr>
<tr><th>Database text encoding</th><td><input name="encoding" value="<%= HtmlEncoder.text(s.getEncoding()) %>"></td></tr>
</table><input type="submit" value="Save"></form>
