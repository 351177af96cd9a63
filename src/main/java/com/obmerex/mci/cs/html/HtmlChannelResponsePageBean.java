/*
 * Chooses a JSP for the reply and forwards or includes the request to it through the servlet
 * context. processResponse takes the page name from dse_errorPage when dse_ErrorFlag is true, then
 * from the reply page provider, then dse_replyPage, then dse_errorPage, and prefixes it with
 * HTMLClient.filePath for requests marked dse_NoSessionReq or with the session's dse_jspBasePath
 * otherwise. processErrorResponse puts the exception on the request and sends the session's
 * configured error page, rethrowing when no session id is found. setContentType sets the charset
 * from configuration keyed by the channel's system id.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.base.CTEException;
import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.DataField;
import com.obmerex.cte.base.KeyedCompoundedElement;
import com.obmerex.cte.base.session.MultiChannelSessionManager;
import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.cte.clientserver.ChannelResponseBean;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlChannelResponsePageBean implements ChannelResponseBean {
	HtmlReplyPageProvider replyPageProvider = new HtmlReplyPageProvider();

	public void processResponse(ChannelEntity channelEntity) throws Exception {
		HttpServletRequest request = (HttpServletRequest) channelEntity
				.getChannelRequest();
		HttpServletResponse response = (HttpServletResponse) channelEntity
				.getChannelResponse();
		Context context = (Context) channelEntity.getActionFlowContext();
		Object err = context.getValueAt("dse_ErrorFlag");
		String pageStr = null;
		// Only a Boolean true selects the error page; a missing flag or a value of another type
		// skips it.
		if (err != null && err instanceof Boolean && ((Boolean) err)) {
			pageStr = (String) context.getValueAt("dse_errorPage");
		}
		if (pageStr == null || pageStr.trim().length() == 0) {
			// Each later source is read only while the name is still blank; a CTEException from
			// either context lookup is ignored, so pageStr can remain null.
			pageStr = this.replyPageProvider.getReplyPage(context);
			if (pageStr == null || pageStr.trim().length() == 0) {
				try {
					pageStr = (String) context.getValueAt("dse_replyPage");
				} catch (CTEException ex) {
				}
				if (pageStr == null || pageStr.trim().length() == 0) {
					try {
						pageStr = (String) context.getValueAt("dse_errorPage");
					} catch (CTEException ex) {
					}
				}
			}
		}
		boolean noSessionReq = false;
		try {
			String noSessionReqStr = (String) request.getAttribute("dse_NoSessionReq");
			// A non-String attribute makes the cast throw, which is caught and treated as a
			// session request.
			if (noSessionReqStr != null && "true".equals(noSessionReqStr)) {
				noSessionReq = true;
			}
		} catch (Exception e) {
			noSessionReq = false;
		}

		String pagePath = null;
		if (noSessionReq) {
			String basePath = (String) ((KeyedCompoundedElement) Configs
					.getSettings()).getValueAt("HTMLClient.filePath");
			// A blank page name is replaced below by HTMLClient.homePage under the same file path.
			pagePath = basePath + pageStr;
			if (pageStr == null || pageStr.trim().length() == 0) {
				pagePath = (String) ((KeyedCompoundedElement) Configs
						.getSettings()).getValueAt("HTMLClient.homePage");
				pagePath = basePath + pagePath;
			}
		} else {
			String sessionId = (String) context.getValueAt("dse_sessionId");
			Context sessionContext = MultiChannelSessionManager.getCurrentContextForSession(sessionId);
			DataField basePathField = (DataField)sessionContext
					.getElementAt("dse_jspBasePath");
			// Example: base path "/jsp/" and page "acct/list.jsp" give "/jsp/acct/list.jsp".
			pagePath = (String) basePathField.getValue() + pageStr;
			if (pageStr == null || pageStr.trim().length() == 0) {
				pagePath = (String) ((KeyedCompoundedElement) Configs
						.getSettings()).getValueAt("HTMLClient.homePage");
				String netType = "";
				try {
					netType = (String) sessionContext
							.getValueAt((String) ((KeyedCompoundedElement) Configs
									.getSettings())
									.getValueAt("CTPKey.systemId"));
				} catch (Exception ee) {
				}
				// For a blank page name the home page set just above is replaced by
				// sessionCfg.errorPage plus netType, so a system id value "WEB" reads key
				// "sessionCfg.errorPageWEB"; the home page is used again only when that setting is
				// blank.
				pagePath = (String) ((KeyedCompoundedElement) Configs
						.getSettings()).getValueAt("sessionCfg.errorPage"
						+ netType);
				if (pagePath == null || pagePath.trim().length() == 0) {
					pagePath = (String) ((KeyedCompoundedElement) Configs
							.getSettings()).getValueAt("HTMLClient.homePage");
				}
				pagePath = (String) basePathField.getValue() + pagePath;
			}
		}
		// The channel adaptor must be an HttpServlet; the cast through Object lets the compiler
		// accept it.
		ServletContext servletContext = ((HttpServlet) (Object) channelEntity
				.getChannelAdaptor()).getServletConfig().getServletContext();
		RequestDispatcher dispatcher = servletContext
				.getRequestDispatcher(pagePath);
		// A pageInclude request value of "true" in any case includes the page, leaving the
		// response open to the caller; any other value forwards.
		String includeMode = (String) channelEntity.getRequestValue("pageInclude");
		if (includeMode != null && "true".equalsIgnoreCase(includeMode))
			dispatcher.include(request, response);
		else
			dispatcher.forward(request, response);
	}

	public void processErrorResponse(ChannelEntity channelEntity,
			Exception exception) throws Exception {
		HttpServletRequest request = (HttpServletRequest) channelEntity
				.getChannelRequest();
		HttpServletResponse response = (HttpServletResponse) channelEntity
				.getChannelResponse();
		request.setAttribute("dse_exception", exception);
		// The session id comes from a stored operation context such as the one the chart bean
		// sets, or else from the request attribute dse_sessionId.
		Context context = (Context) request
				.getAttribute("dse_operCtx");
		String sessionId;
		if (context != null)
			sessionId = (String) context.getValueAt("dse_sessionId");
		else
			sessionId = (String) request.getAttribute("dse_sessionId");
		if (sessionId != null) {
			Context sessionContext = MultiChannelSessionManager
					.getCurrentContextForSession(sessionId);
			DataField basePathField = (DataField) sessionContext
					.getElementAt("dse_jspBasePath");
			String netType = "";
			try {
				netType = (String) sessionContext
						.getValueAt((String) ((KeyedCompoundedElement) Configs
								.getSettings()).getValueAt("CTPKey.systemId"));
			} catch (Exception ee) {
				// When the session holds no system id, the request value under the same key is
				// used; null becomes "", so the key is then plain sessionCfg.errorPage.
				netType = (String) channelEntity
						.getRequestValue((String) ((KeyedCompoundedElement) Configs
								.getSettings()).getValueAt("CTPKey.systemId"));
			}
			if (netType == null)
				netType = "";
			String destPage = basePathField.getValue()
					+ (String) ((KeyedCompoundedElement) Configs.getSettings())
							.getValueAt("sessionCfg.errorPage" + netType);
			ServletContext servletContext = ((HttpServlet) (Object) channelEntity
					.getChannelAdaptor()).getServletConfig()
					.getServletContext();
			RequestDispatcher dispatcher = servletContext
					.getRequestDispatcher(destPage);
			String includeMode = (String) channelEntity.getRequestValue("pageInclude");
			if (includeMode != null && "true".equalsIgnoreCase(includeMode))
				dispatcher.include(request, response);
			else
				dispatcher.forward(request, response);
		} else {
			// Without a session id there is no JSP base path, so the original exception is passed
			// back to the caller.
			throw exception;
		}
	}

	public void setContentType(ChannelEntity channelEntity) {
		HttpServletResponse response = (HttpServletResponse) channelEntity.getChannelResponse();
		String netType = "";
		// Either lookup failing keeps its default: netType "" gives key "sessionCfg.encoding", and
		// encoding stays GB2312.
		String encoding = "GB2312";
		try {
			netType = (String) channelEntity.getActionFlowContext()
					.getValueAt(
							(String) ((KeyedCompoundedElement) Configs.getSettings()).getValueAt("CTPKey.systemId"));
		} catch (Exception ex) {
		}
		try {
			encoding = (String) ((KeyedCompoundedElement) Configs.getSettings())
					.getValueAt("sessionCfg.encoding" + netType);
		} catch (Exception ex) {
		}
		response.setContentType("text/html; charset=" + encoding);
	}
}
