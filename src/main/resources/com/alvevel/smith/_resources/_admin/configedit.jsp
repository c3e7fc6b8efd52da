<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
%><h2>Configurations</h2>
<p>Named smith.config files, chosen at the top of the page to be edited. The engine runs <code><%= HtmlEncoder.text(ApplicationServices.getInstanceConfig().getConfigFile()) %></code> (default).</p>
<table><tr><th>Name</th><th>File</th><th></th></tr>
<% for (Iterator it = AdminConfig.getAvailableConfigs().entrySet().iterator(); it.hasNext();) { Map.Entry en = (Map.Entry) it.next(); String n = HtmlEncoder.text((String) en.getKey()); %>
<tr><td><%= n %></td><td><%= HtmlEncoder.text((String) en.getValue()) %></td><td>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="configedit"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="remove">
<input type="hidden" name="name" value="<%= n %>"><input type="submit" value="Remove"></form></td></tr><% } %>
</table>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="configedit"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="add">
<input name="name" placeholder="name"> <input name="path" size="60" placeholder="/path/to/smith.config"> <input type="submit" value="Add"></form>
