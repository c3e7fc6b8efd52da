<%@ page contentType="text/html; charset=UTF-8" %><% response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE); %><html>
<head><title>Server busy</title></head>
<body>
<h2>The server is short of memory</h2>
<p>Your request was not run. Please try again in a few moments.</p>
</body>
</html>
