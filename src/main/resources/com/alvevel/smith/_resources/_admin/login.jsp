<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html><head><title>Smith administration - login</title><link rel="stylesheet" href="_admin/login.css"></head>
<body><div id="login"><img src="_admin/Images/LoginHeader.jpg" alt="">
<h1>Smith administration</h1>
<% if (Boolean.TRUE.equals(request.getAttribute("wrongPassword"))) { %><p class="error"><img src="_admin/Images/ValidationFailed.gif" alt=""> Wrong password.</p><% } %>
<form method="post" action="admin.html"><input type="hidden" name="action" value="login">
Password: <input type="password" name="password" autofocus> <input type="submit" value="Log in"></form>
<p class="note">Leave it empty while no password is set.</p></div></body></html>
