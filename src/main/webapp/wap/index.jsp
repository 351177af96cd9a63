<%@ page contentType="text/vnd.wap.wml; charset=GBK" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%
com.obmerex.mci.cs.wml.CTEJspContextServices services = new com.obmerex.mci.cs.wml.CTEJspContextServices();
services.initialize(request);
String servlet = request.getContextPath() + "/servlet/wml";
%><?xml version="1.0"?>
<!DOCTYPE wml PUBLIC "-//WAPFORUM//DTD WML 1.3//EN" "http://www.wapforum.org/DTD/wml13.dtd">
<wml><card id="home" title="Home"><p>
<%= services.getFormWml(servlet + "?dse_replyPage=index.jsp&" + services.getSessionIdParameter(), "refresh") %>
<anchor>Refresh<go href="<%= servlet %>" method="post">
<%= services.getRequiredWmlFields("", "home") %>
<postfield name="dse_replyPage" value="index.jsp"/>
</go></anchor>
</p></card></wml>
