<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,java.net.URLEncoder,com.alvevel.smith.engine.admin.*,jodd.servlet.HtmlEncoder" %><%
String sc = request.getParameter("smithconfig");
if (sc == null || !AdminConfig.getAvailableConfigs().containsKey(sc)) sc = "";
String item = request.getParameter("menu_item");
String[][] menu = {{"server", "Server"}, {"mail", "Mail"}, {"debugging", "Debugging"}, {"mapping", "Mappings"},
    {"customtags", "Custom tags"}, {"data_sources", "Data sources"}, {"compilation", "Compilation"},
    {"adminpassword", "Password"}, {"configedit", "Configurations"}, {"changes", "Changes"}};
String sub = "home.jsp";
for (int i = 0; i < menu.length; i++) {
    if (menu[i][0].equals(item)) sub = ("data_sources".equals(item) ? "data" : item) + ".jsp";
}
request.setAttribute("smithconfig", sc);
request.setAttribute("config", AdminConfig.getInstanceConfig(sc));
String q = "&amp;smithconfig=" + URLEncoder.encode(sc, "UTF-8");
%><!DOCTYPE html>
<html><head><title>Smith administration</title><link rel="stylesheet" href="_admin/styles.css"></head>
<body><div id="header"><img src="_admin/Images/HeaderLogo.gif" alt=""> Smith administration
<form method="get" action="admin.html">Configuration:
<select name="smithconfig" onchange="this.form.submit()"><option value="">default</option>
<% for (Iterator it = AdminConfig.getAvailableConfigs().keySet().iterator(); it.hasNext();) { String n = (String) it.next(); %>
<option value="<%= HtmlEncoder.text(n) %>"<%= n.equals(sc) ? " selected" : "" %>><%= HtmlEncoder.text(n) %></option><% } %>
</select><input type="hidden" name="menu_item" value="<%= item == null ? "" : HtmlEncoder.text(item) %>"> <input type="submit" value="Choose"></form></div>
<div id="menu"><a href="admin.html?menu_item=<%= q %>">Home</a>
<% for (int i = 0; i < menu.length; i++) { %><a href="admin.html?menu_item=<%= menu[i][0] + q %>"<%= menu[i][0].equals(item) ? " class=\"active\"" : "" %>><%= menu[i][1] %></a>
<% } %><a href="admin.html?action=logout">Log out</a></div>
<div id="content">
<% if (request.getAttribute("error") != null) { %><p class="error"><img src="_admin/Images/ValidationFailed.gif" alt=""> <%= HtmlEncoder.text((String) request.getAttribute("error")) %></p><% } %>
<% if (request.getAttribute("message") != null) { %><p class="message"><img src="_admin/Images/ValidationOk.gif" alt=""> <%= HtmlEncoder.text((String) request.getAttribute("message")) %></p><% } %>
<jsp:include page="<%= sub %>"/>
</div></body></html>
