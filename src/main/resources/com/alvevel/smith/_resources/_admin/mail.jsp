<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
MailSettings m = cfg.getMailSettings();
%><h2>Mail</h2><p>cfmail uses this server when its tag names none.</p>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="mail"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="save">
<table>
<tr><th>Server</th><td><input name="server" value="<%= HtmlEncoder.text(m.getServer()) %>"></td></tr>
<tr><th>Port</th><td><input name="port" value="<%= m.getPort() %>"></td></tr>
<tr><th>User name</th><td><input name="username" value="<%= HtmlEncoder.text(m.getUsername()) %>"></td></tr>
<tr><th>Password</th><td><input type="password" name="password" value="<%= HtmlEncoder.text(m.getPassword()) %>"></td></tr>
<tr><th>Timeout (seconds)</th><td><input name="timeout" value="<%= m.getTimeout() %>"></td></tr>
</table><input type="submit" value="Save"></form>
