<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
DBSourceSettings e = null;
if (request.getParameter("edit") != null) e = cfg.getDBSource(request.getParameter("edit"));
%><h2>Data sources</h2>
<table><tr><th>Name</th><th>URL</th><th>Driver</th><th></th></tr>
<% for (Iterator it = cfg.getDBSources().iterator(); it.hasNext();) { DBSourceSettings ds = (DBSourceSettings) it.next(); String n = HtmlEncoder.text(ds.getName()); %>
<tr><td><a href="admin.html?menu_item=data_sources&amp;smithconfig=<%= sc %>&amp;edit=<%= n %>"><%= n %></a></td><td><%= HtmlEncoder.text(ds.getUrl()) %></td><td><%= HtmlEncoder.text(ds.getDriverClass()) %></td><td>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="data_sources"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="delete">
<input type="hidden" name="name" value="<%= n %>"><input type="submit" value="Delete"></form></td></tr><% } %>
</table>
<h3><%= e == null ? "New data source" : "Edit data source" %></h3>
<form method="post" action="admin.html"><input type="hidden" name="menu_item" value="data_sources"><input type="hidden" name="smithconfig" value="<%= sc %>"><input type="hidden" name="action" value="save">
<table>
<tr><th>Name</th><td><input name="name" value="<%= e == null ? "" : HtmlEncoder.text(e.getName()) %>"></td></tr>
<tr><th>JDBC URL</th><td><input name="url" size="50" value="<%= e == null ? "" : HtmlEncoder.text(e.getUrl()) %>"></td></tr>
<tr><th>Driver class</th><td><input name="driverclass" size="50" value="<%= e == null ? "" : HtmlEncoder.text(e.getDriverClass()) %>"></td></tr>
<tr><th>User name</th><td><input name="username" value="<%= e == null ? "" : HtmlEncoder.text(e.getUsername()) %>"></td></tr>
<tr><th>Password</th><td><input type="password" name="password" value="<%= e == null ? "" : HtmlEncoder.text(e.getPassword()) %>"></td></tr>
<tr><th>One connection a request</th><td><input type="checkbox" name="keepconn"<%= e == null || e.keepConnectionDuringRequest() ? " checked" : "" %>></td></tr>
<tr><th>Pool size</th><td><input name="maxpoolsize" value="<%= e == null ? DBSourceSettings.DEFAULT_MAX_POOL_SIZE : e.getMaxPoolSize() %>"></td></tr>
<tr><th>Checkout timeout (ms)</th><td><input name="checkouttimeout" value="<%= e == null ? DBSourceSettings.DEFAULT_CHECKOUT_TIMEOUT : e.getCheckoutTimeout() %>"></td></tr>
<tr><th>Idle timeout (s)</th><td><input name="idletimeout" value="<%= e == null ? DBSourceSettings.DEFAULT_IDLE_TIMEOUT : e.getIdleTimeout() %>"></td></tr>
</table><input type="submit" value="Save"></form>
<h3>Open pools</h3><table><tr><th>Name</th><th>Connections</th><th>Busy</th></tr>
<% com.mchange.v2.c3p0.ComboPooledDataSource[] pools = ApplicationServices.getDbManager().getDataSources();
for (int i = 0; i < pools.length; i++) { %><tr><td><%= HtmlEncoder.text(pools[i].getDataSourceName()) %></td><td><%= pools[i].getNumConnectionsDefaultUser() %></td><td><%= pools[i].getNumBusyConnectionsDefaultUser() %></td></tr><% } %>
</table>
