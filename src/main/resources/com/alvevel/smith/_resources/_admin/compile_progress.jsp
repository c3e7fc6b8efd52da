<%@ page import="java.util.*,com.alvevel.smith.engine.admin.*,com.alvevel.smith.engine.servlets.ApplicationServices,jodd.servlet.HtmlEncoder" %><%
InstanceConfig cfg = (InstanceConfig) request.getAttribute("config");
String sc = HtmlEncoder.text((String) request.getAttribute("smithconfig"));
CompilationInAdvance c = (CompilationInAdvance) session.getAttribute("compilation");
String[] names = {"starting", "collecting files", "compiling", "finished", "folder not found"};
boolean running = c.getStatus() < CompilationInAdvance.STATUS_FINISHED;
%><h3>Compiling <%= HtmlEncoder.text(c.getPath()) %>: <span id="status"><%= names[c.getStatus()] %></span></h3>
<p><img src="_admin/Images/progress.jpg" alt="" height="10" width="<%= c.getFileCount() == 0 ? 0 : 200 * c.getProgress() / c.getFileCount() %>">
<%= c.getProgress() %> of <%= c.getFileCount() %> files, <%= c.getOkCount() %> OK, <%= c.getFailedCount() %> FAILED</p>
<ul><% List report = new ArrayList(c.getReport()); for (int i = 0; i < report.size(); i++) { %><li><%= HtmlEncoder.text((String) report.get(i)) %></li><% } %></ul>
<% if (running) { %><script>setTimeout(function () { location.href = "admin.html?menu_item=compilation&smithconfig=<%= sc %>"; }, 1000);</script><% } %>
