<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><body>
<h1>Error</h1>
<p><%= request.getAttribute("dse_exception") %></p>
</body></html>
