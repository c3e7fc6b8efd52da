<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
%><h2>Mappings</h2><p>A logical path of the web app served from a folder.</p>
<table><tr><th>Logical path</th><th>Folder</th><th></th></tr>
<% for (Iterator it = cfg.getMappings().iterator(); it.hasNext();) { MappingSettings m = (MappingSettings) it.next(); %>
<tr><td><%= HtmlEncoder.text(m.getLogicalPath()) %></td><td><%= HtmlEncoder.text(m.getDirectory()) %></td><td>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="mapping"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="remove">
<input type="hidden" name="logical" value="<%= HtmlEncoder.text(m.getLogicalPath()) %>"><input type="submit" value="Remove"></form></td></tr><% } %>
</table>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="mapping"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="add">
<input name="logical" placeholder="/shop"> <input name="directory" size="50" placeholder="folder"> <input type="submit" value="Add"></form>
