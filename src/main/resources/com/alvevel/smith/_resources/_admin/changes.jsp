<h2>Changes</h2>
<pre><%@ include file="changestext.jsp" %></pre>
