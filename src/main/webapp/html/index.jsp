<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
com.obmerex.mci.cs.html.MCIJspContextServices services = new com.obmerex.mci.cs.html.MCIJspContextServices();
services.initialize(request);
%><html><body>
<h1>Transfer done</h1>
<p>Amount: <%= services.getValue("amount") %></p>
<p><a href="<%= services.getRequestServletPath() %>?<%= services.getSessionIdParameter() %>&amp;dse_operationName=transfer&amp;amount=20000">Transfer 20000 in this session</a></p>
</body></html>
