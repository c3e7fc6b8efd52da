<%@ page contentType="text/html; charset=UTF-8" import="java.io.*,com.alvevel.smith.engine.exception.*" %><%!
static String esc(Object o) {
    String s = String.valueOf(o);
    StringBuilder b = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (c == '<') b.append("&lt;"); else if (c == '>') b.append("&gt;"); else if (c == '&') b.append("&amp;"); else if (c == '"') b.append("&quot;"); else b.append(c);
    }
    return b.toString();
}
%><%
Throwable t = (Throwable) request.getAttribute("exception#info");
String type = "", code = "", file = null;
int row = 0, col = 0;
if (t instanceof BaseException) {
    BaseException be = (BaseException) t;
    type = be.getExceptionType();
    code = be.getErrorCode();
    ErrorLocation loc = be.getErrorLocation();
    if (loc != null) {
        file = (loc.getFile() == null) ? null : loc.getFile().getPath();
        row = loc.getRow();
        col = loc.getColumn();
    }
} else if (t != null) {
    type = t.getClass().getName();
}
String message = (t == null) ? "" : (t.getMessage() != null ? t.getMessage() : t.toString());
StringWriter trace = new StringWriter();
if (t != null) t.printStackTrace(new PrintWriter(trace));
%>
<div class="smitherror" style="font-family:Verdana,Arial,sans-serif;font-size:12px;border:2px solid #c00;margin:8px;padding:8px;background:#fff;color:#000">
<h3 style="color:#c00;margin:0 0 8px 0">Error occurred while processing the request</h3>
<table cellpadding="3">
<tr><th align="left">Type</th><td><%= esc(type) %></td></tr>
<tr><th align="left">Message</th><td><%= esc(message) %></td></tr>
<% if (code != null && code.length() > 0) { %><tr><th align="left">Error code</th><td><%= esc(code) %></td></tr><% } %>
<% if (file != null || row > 0) { %><tr><th align="left">Location</th><td><%= esc(file == null ? "(file not known)" : file) %>: line <%= row %>, column <%= col %></td></tr><% } %>
</table>
<details><summary>Stack trace</summary><pre style="font-size:11px"><%= esc(trace) %></pre></details>
</div>
