<%@ page import="java.util.*,java.beans.*,com.alvevel.smith.engine.admin.DebugSettings,com.alvevel.smith.engine.db.DbManager,com.alvevel.smith.engine.el.SmithContext,com.alvevel.smith.engine.exception.*,com.alvevel.smith.engine.servlets.ApplicationServices,com.alvevel.smith.engine.util.*" %><%!
static String esc(Object o) {
    String s = o == null ? "" : String.valueOf(o);
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '<') b.append("&lt;"); else if (c == '>') b.append("&gt;"); else if (c == '&') b.append("&amp;"); else if (c == '"') b.append("&quot;"); else b.append(c);
    }
    return b.toString();
}

/** Prints a value: structures and arrays as nested tables (each one once), other values as text. */
static void dump(JspWriter out, Object v, Set seen) throws java.io.IOException {
    if ((v instanceof Map || v instanceof Collection) && !seen.add(v)) {
        out.print("<i>(shown above)</i>");
    } else if (v instanceof Map) {
        List keys = new ArrayList(((Map) v).keySet());
        Collections.sort(keys, new Comparator() {
            public int compare(Object a, Object b) { return String.valueOf(a).compareToIgnoreCase(String.valueOf(b)); }
        });
        out.print("<table>");
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object k = it.next();
            out.print("<tr><th>" + esc(k) + "</th><td>");
            dump(out, ((Map) v).get(k), seen);
            out.print("</td></tr>");
        }
        out.print("</table>");
    } else if (v instanceof Collection) {
        out.print("<table>");
        int i = 0;
        for (Iterator it = ((Collection) v).iterator(); it.hasNext();) {
            out.print("<tr><th>" + (++i) + "</th><td>");
            dump(out, it.next(), seen);
            out.print("</td></tr>");
        }
        out.print("</table>");
    } else {
        out.print(esc(v == null ? "" : v));
    }
}

/** A bean property of a query or stored procedure record (name, datasource, sql...), or null without its getter. */
static Object prop(Object bean, String name) throws Exception {
    PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
        if (pds[i].getName().equals(name) && pds[i].getReadMethod() != null) return pds[i].getReadMethod().invoke(bean);
    }
    return null;
}

/** Opens a section: a title that toggles its body, hidden when the settings say collapsed. */
static String open(String title, boolean collapsed, int[] section) {
    String id = "smithdebug" + (++section[0]);
    return "<h4 onclick=\"smithDebugToggle('" + id + "')\">" + esc(title) + "</h4><div id=\"" + id + "\"" + (collapsed ? " class=\"hidden\"" : "") + ">";
}
%><%
int[] section = {0};
DebugSettings ds = ApplicationServices.getInstanceConfig().getDebugSettings();
boolean collapsed = ds.isCollapsed();
RequestRuntimeInfo info = RequestRuntimeInfo.getInstance(request);
List contexts = (List) request.getAttribute(SmithContext.ALL_SMITH_CONTEXTS_REQUEST_ATTRIBUTE_NAME);
SmithContext ctx = (contexts == null || contexts.isEmpty()) ? null : (SmithContext) contexts.get(0);
%>
<style type="text/css"><%@ include file="debug.css" %></style>
<script type="text/javascript"><%@ include file="debug.js" %></script>
<div class="smithdebug">
<b>Debugging Information</b><br>
Page: <%= esc(request.getRequestURI()) %><br>
Time: <%= esc(new Date()) %><br>
Client: <%= esc(request.getRemoteAddr()) %><br>
<% if (info != null && info.getTotalExecutionTime() >= 0) { %>Total execution time: <%= info.getTotalExecutionTime() %> ms<br><% } %>
<% if (info != null && ds.isScriptDetails()) { %>
<%= open("Pages", collapsed, section) %><table><tr><th>Page</th><th>File</th><th>Time (ms)</th></tr>
<% for (Iterator it = info.getPages().iterator(); it.hasNext();) { PageRuntimeInfo p = (PageRuntimeInfo) it.next(); if (p.getExecTime() < 0) continue; %>
<tr><td><%= esc(p.getPagePath()) %></td><td><%= esc(p.getPageFile()) %></td><td><%= p.getExecTime() %></td></tr>
<% } %></table></div>
<% } %>
<% if (info != null && !info.getTimers().isEmpty()) { %>
<%= open("Timers", collapsed, section) %><table><tr><th>Label</th><th>Time (ms)</th></tr>
<% for (Iterator it = info.getTimers().entrySet().iterator(); it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
<tr><td><%= esc(e.getKey()) %></td><td><%= e.getValue() %></td></tr>
<% } %></table></div>
<% } %>
<% if (info != null && ds.isExceptionSummery()) { %>
<%= open("Caught exceptions", collapsed, section) %><table><tr><th>Page</th><th>Type</th><th>Message</th><th>Line</th><th>Column</th></tr>
<% for (Iterator it = info.getPages().iterator(); it.hasNext();) { PageRuntimeInfo p = (PageRuntimeInfo) it.next();
   for (Iterator ex = p.getCaughtExceptions().iterator(); ex.hasNext();) { BaseException be = (BaseException) ex.next(); ErrorLocation loc = be.getErrorLocation(); %>
<tr><td><%= esc(p.getPagePath()) %></td><td><%= esc(be.getExceptionType()) %></td><td><%= esc(be.getMessage()) %></td><td><%= loc == null ? "" : "" + loc.getRow() %></td><td><%= loc == null ? "" : "" + loc.getColumn() %></td></tr>
<% } } %></table></div>
<% } %>
<% List queries = DbManager.getQueryList(request);
   if (queries != null && ds.isQueries()) { %>
<%= open("Queries", collapsed, section) %><table><tr><th>Name</th><th>Data source</th><th>Records</th><th>Time (ms)</th><th>SQL</th></tr>
<% for (Iterator it = queries.iterator(); it.hasNext();) { Object q = it.next(); %>
<tr><td><%= esc(prop(q, "name")) %></td><td><%= esc(prop(q, "datasource")) %></td><td><%= esc(prop(q, "recordCount")) %></td><td><%= esc(prop(q, "executionTime")) %></td><td><pre><%= esc(prop(q, "sql")) %></pre></td></tr>
<% } %></table></div>
<% } %>
<% List procs = DbManager.getStoredProcedureList(request);
   if (procs != null && ds.isStoredProcedures()) { %>
<%= open("Stored procedures", collapsed, section) %><table><tr><th>Procedure</th><th>Data source</th><th>Time (ms)</th></tr>
<% for (Iterator it = procs.iterator(); it.hasNext();) { Object sp = it.next(); %>
<tr><td><%= esc(prop(sp, "procedure")) %></td><td><%= esc(prop(sp, "datasource")) %></td><td><%= esc(prop(sp, "executionTime")) %></td></tr>
<% } %></table></div>
<% } %>
<% if (ctx != null) {
   Object[][] scopes = {
       {"Application", Boolean.valueOf(ds.isApplicationScope()), ctx.getApplicationScope()},
       {"CGI", Boolean.valueOf(ds.isCgiScope()), ctx.getCgiScope()},
       {"Client", Boolean.valueOf(ds.isClientScope()), ctx.getClientScope()},
       {"Cookie", Boolean.valueOf(ds.isCookieScope()), ctx.getCookieScope()},
       {"Form", Boolean.valueOf(ds.isFormScope()), ctx.getFormScope()},
       {"Request", Boolean.valueOf(ds.isRequestScope()), ctx.getRequestScope()},
       {"Server", Boolean.valueOf(ds.isServerScope()), ctx.getServerScope()},
       {"Session", Boolean.valueOf(ds.isSessionScope()), ctx.getSessionScope()},
       {"URL", Boolean.valueOf(ds.isUrlScope()), ctx.getUrlScope()}};
   for (int i = 0; i < scopes.length; i++) {
       if (!((Boolean) scopes[i][1]).booleanValue()) continue; %>
<%= open(scopes[i][0] + " variables", collapsed, section) %><% dump(out, scopes[i][2], Collections.newSetFromMap(new IdentityHashMap())); %></div>
<% } } %>
</div>
