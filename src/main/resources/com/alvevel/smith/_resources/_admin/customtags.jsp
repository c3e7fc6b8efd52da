<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
%><h2>Custom tags</h2>
<p>cf_ tags are looked for beside the page, then under <code><%= HtmlEncoder.text(ApplicationServices.getDefaultCustomTagFolder()) %></code>, then in these folders:</p>
<table><% for (Iterator it = cfg.getCustomTags().iterator(); it.hasNext();) { String dir = HtmlEncoder.text(((CustomTagSettings) it.next()).getDirectory()); %>
<tr><td><%= dir %></td><td>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="customtags"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="remove">
<input type="hidden" name="dir" value="<%= dir %>"><input type="submit" value="Remove"></form></td></tr><% } %>
</table>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="customtags"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="add">
<input name="dir" size="50" placeholder="folder"> <input type="submit" value="Add"></form>
