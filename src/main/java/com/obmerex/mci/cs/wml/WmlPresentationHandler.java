/*
 * Renders transaction errors on the WML channel as a single-card WML page. handleException checks
 * whether the request's dse_sessionId still has a session context and builds either a history-back
 * link or a login link. handleError sorts the exception into an error code and message, writes the
 * card and passes it to the inherited handle method. The content type is set to WML with GBK
 * encoding.
 */
package com.obmerex.mci.cs.wml;

import com.obmerex.cte.base.CTEConstance;
import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.KeyedCompoundedElement;
import com.obmerex.cte.base.TranFailException;
import com.obmerex.cte.base.session.CTECreateSessionException;
import com.obmerex.cte.base.session.MultiChannelSessionManager;
import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.cte.cs.html.HtmlChannelResponseHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WmlPresentationHandler extends HtmlChannelResponseHandler {

	protected void handleException(ChannelEntity channelEntity, Exception e) {
		Context sctx = null;
		String sessionId = null;
		HttpServletRequest httpServletRequest = (HttpServletRequest) channelEntity
				.getChannelRequest();
		if (httpServletRequest != null) {
			sessionId = (String) channelEntity
					.getRequestValue("dse_sessionId");
		}

		// A blank or missing session id, or any failure in the session lookup, leaves sctx null
		// and leads to the login link.
		if (sessionId != null && sessionId.trim().length() != 0) {
			try {
				sctx = MultiChannelSessionManager
						.getCurrentContextForSession(sessionId);
			} catch (Exception eee) {
			}
		}
		String url = "";

		// 会话有效时返回上一页,否则转到登录首页
		if (sessionId != null && sctx != null) {
			url = "<p><a href='javascript:history.back(-1);'>返回</a></p>";
		} else {
			// The default logon page is replaced by the WMLClient.homePage setting when it can be
			// read; a read failure keeps the default.
			String page = "wap/logon.jsp";
			try {
				page = (String) ((KeyedCompoundedElement) Configs.getSettings())
						.getValueAt("WMLClient.homePage");
			} catch (Exception eee) {
			}
			// The link is rooted at the request's context path, or at "/" alone when there is no
			// request.
			url = "<p><a href='" + (httpServletRequest == null ? "" : httpServletRequest.getContextPath())
					+ "/" + page + "'>登录</a></p>";
		}
		this.handleError(channelEntity, e, url);
	}

	protected void handleError(ChannelEntity channelEntity, Exception e,
			String url) {
		// TranFailException passes through unchanged; any other exception is wrapped as Sys001,
		// flagging session-creation failures as a logon error, and a null exception becomes
		// Sys002.
		TranFailException te = null;// 对异常进行分类
		boolean isLogon = false;
		if (e != null) {
			if (e instanceof TranFailException) {
				te = (TranFailException) e;
			} else {
				if (e instanceof CTECreateSessionException) {
					isLogon = true;
				}
				te = new TranFailException("Sys001",
						"WmlPresentationHandler.handleError", e.getMessage(),
						CTEConstance.getExceptionStackMsg(e), "");
			}
		} else {
			te = new TranFailException("Sys002",
					"WmlPresentationHandler.handleError", "系统未知错误", "", "");
		}

		StringBuffer buffer = new StringBuffer();
		buffer
				.append("<!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.3//EN' 'http://www.wapforum.org/DTD/wml13.dtd'>");
		buffer
				.append("<wml> <head> <meta http-equiv='Content-Type' content='text/vnd.wap.wml; charset=GBK' /> </head> <card id='cardError' title='示例机构'> <p> 对不起,您的交易出现了以下错误...<br/>");
		buffer.append("错误编码："
				+ te.getErrorCode() + "<br/>");

		if (isLogon) {
			buffer.append("错误信息：登录系统失败");
		} else if (url.indexOf(".jsp") != -1) {
			buffer.append("错误信息：您的会话已经超时");
		} else {
			String disp = te.getDisplayMessage();
			// An empty display message is replaced by a generic busy or duplicate-submit notice.
			if (disp == null || disp.trim().length() == 0) {
				disp = "交易系统忙或交易请求重复提交，请稍候再试！";
			}
			buffer.append("错误信息：" + disp + "");
		}
		buffer.append(" </p>" + url + " </card> </wml>");
		this.handle(channelEntity, buffer.toString());
	}

	protected void setContentType(ChannelEntity channelEntity) {
		HttpServletResponse response = (HttpServletResponse) channelEntity
				.getChannelResponse();
		response.setContentType("text/vnd.wap.wml; charset=GBK");
	}
}
