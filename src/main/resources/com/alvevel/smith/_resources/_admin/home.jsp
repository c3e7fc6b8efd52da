<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
Runtime rt = Runtime.getRuntime();
%><h2>Welcome</h2>
<p>Choose a page from the menu to change the configuration kept in <code><%= HtmlEncoder.text(cfg.getConfigFile()) %></code>.</p>
<table>
<tr><th>Web root</th><td><%= HtmlEncoder.text(ApplicationServices.getRoot()) %></td></tr>
<tr><th>Free memory</th><td><%= (rt.freeMemory() + rt.maxMemory() - rt.totalMemory()) / 1024 %> KB</td></tr>
<tr><th>Data sources</th><td><%= cfg.getDBSources().size() %> configured, <%= ApplicationServices.getDbManager().getDatasourcesCount() %> pools open</td></tr>
<tr><th>Debugging</th><td><%= cfg.getDebugSettings().isDebug() ? "on" : "off" %></td></tr>
</table>
