<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html><body>
<h1>Large transfer: waiting for review</h1>
</body></html>
