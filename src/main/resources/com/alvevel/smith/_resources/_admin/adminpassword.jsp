<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
%><h2>Admin password</h2>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="adminpassword"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="save">
<table>
<tr><th>Current password</th><td><input type="password" name="current"> (empty while none is set)</td></tr>
<tr><th>New password</th><td><input type="password" name="password"></td></tr>
<tr><th>Repeat it</th><td><input type="password" name="confirm"></td></tr>
</table><input type="submit" value="Save"></form>
