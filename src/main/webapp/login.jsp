<%@ page contentType="text/html;charset=UTF-8" %><%!
    private static String escape(Object value) {
        String text = String.valueOf(value);
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><%
    String failure = null;
    if (request.getParameter("error") != null) {
        Object message = request.getAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE");
        failure = message != null ? message.toString() : "Login failed: invalid user name or password.";
    }
%><html>
<head><title>RayMedi HQ - Login</title></head>
<body>
<form method="post" action="j_security_check" name="loginForm">
<table border="0" cellpadding="3" cellspacing="0" align="center">
<% if (failure != null) { %>
  <tr><td colspan="2" class="errorMessage" id="loginFailure"><%= escape(failure) %></td></tr>
<% } %>
  <tr><td>User Name</td><td><input type="text" name="j_username" id="j_username"/></td></tr>
  <tr><td>Password</td><td><input type="password" name="j_password" id="j_password"/></td></tr>
  <tr><td colspan="2" align="center"><input type="submit" value="Login"/></td></tr>
</table>
</form>
</body>
</html>
