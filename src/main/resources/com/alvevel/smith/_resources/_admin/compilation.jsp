<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
String folder = request.getParameter("folder");
%><h2>Compilation</h2><p>Compiles every .cfm page under a folder in advance.</p>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="compilation"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="compile">
<input name="folder" size="60" value="<%= HtmlEncoder.text(folder == null ? ApplicationServices.getRoot() : folder) %>"> <input type="submit" value="Compile"></form>
<% if (session.getAttribute("compilation") != null) { %><jsp:include page="compile_progress.jsp"/><% } %>
