<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
DebugSettings d = cfg.getDebugSettings();
String[][] items = {{"debug", "Debugging on", "" + d.isDebug()}, {"collapsed", "Collapsed sections", "" + d.isCollapsed()},
    {"application", "Application scope", "" + d.isApplicationScope()}, {"cookie", "Cookie scope", "" + d.isCookieScope()},
    {"server", "Server scope", "" + d.isServerScope()}, {"cgi", "CGI scope", "" + d.isCgiScope()},
    {"form", "Form scope", "" + d.isFormScope()}, {"session", "Session scope", "" + d.isSessionScope()},
    {"client", "Client scope", "" + d.isClientScope()}, {"request", "Request scope", "" + d.isRequestScope()},
    {"url", "URL scope", "" + d.isUrlScope()}, {"queries", "Queries", "" + d.isQueries()},
    {"storedprocs", "Stored procedures", "" + d.isStoredProcedures()}, {"caching", "Caching", "" + d.isCachingInfo()},
    {"details", "Pages and times", "" + d.isScriptDetails()}, {"exceptions", "Caught exceptions", "" + d.isExceptionSummery()}};
%><h2>Debugging</h2>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="debugging"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="save">
<p><% for (int i = 0; i < items.length; i++) { %>
<label><input type="checkbox" name="<%= items[i][0] %>"<%= "true".equals(items[i][2]) ? " checked" : "" %>> <%= items[i][1] %></label><br><% } %>
<input type="submit" value="Save"></p></form>
<h3>Client addresses that see the debug output</h3>
<table><% for (Iterator it = d.getIps().iterator(); it.hasNext();) { String ip = HtmlEncoder.text((String) it.next()); %>
<tr><td><%= ip %></td><td>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="debugging"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="removeip">
<input type="hidden" name="ip" value="<%= ip %>"><input type="submit" value="Remove"></form></td></tr><% } %>
</table>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="debugging"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="addip">
<input name="ip" value="<%= HtmlEncoder.text(request.getRemoteAddr()) %>"> <input type="submit" value="Add"></form>
