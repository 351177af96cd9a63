/*
 * Produces WML markup and query strings for WAP pages: forms, hidden postfields and parameter
 * strings that carry session id, network type, parent context, operation name, page id and
 * processor state. getFormWml turns a URL with a query string into a POST form and, for an
 * operationName pair, adds the required fields. The getRequiredWml* methods share one order:
 * session and system fields, context and operation names, page id (only in the non-NPID variants),
 * then processor state and id when a dse_processorId value exists. Failures in any of them are
 * traced and yield whatever was built so far.
 */
package com.obmerex.mci.cs.wml;

import com.obmerex.cte.base.CTEException;
import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.Trace;
import com.obmerex.cte.cs.html.RequestValidationServices;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 功能描述: CTE在WEB开发中为用户提供的WML页面基础服务功能
 */
public class CTEJspContextServices extends
		com.obmerex.cte.cs.html.CTEJspContextServices {

	protected HttpServletRequest request = null;

	protected HttpServletResponse response = null;

	/**
	 * 当前JSP的会话环境
	 */
	protected Context sessionContext = null;

	/**
	 * 当前JSP的操作环境
	 */
	protected Context operationContext = null;

	/**
	 * 当前可能的错误异常
	 */
	protected CTEException cteexception = null;

	protected String webApplURI = null;

	protected String baseWebApplURIPath = null;

	protected String webAppPath = null;

	protected String baseWebPath = null;
 
	/**
	 * 当前额外路径信息,即传到Servlet中的路径信息
	 */
	protected String extraPathInfo = null;

	protected String sessionID = null;

	/**
	 * Sent as the netType postfield by getSystemIDWmlField; it starts empty and nothing here
	 * assigns it.
	 */
	protected String netType = "";

	/**
	 * sessionContext是否取自http会话
	 */
	protected boolean isContextFromHttpSession = false;

	/**
	 * 错误信息的显示模式
	 */
	protected String errorMarker = "<font color=darkred>X</font>";

	protected String errorPrefix = "<font color=darkred>";

	protected String errorSuffix = "</font>";

	protected String[] errsVal = null;

	protected String[] errsXVal = null;

	// JSP传过来的错误标签array
	protected Vector errsJsp = null;

	/**
	 * The page name is inserted verbatim as the dse_errorPage postfield value.
	 */
	public String getErrorPageWml(String pageName) {

		return "<postfield name=\"dse_errorPage\" value=\"" + pageName + "\"/>";
	}

	/**
	 * 功能描述:产生Form数据
	 * 
	 * @param srcStr
	 *            如HelloServlet?contextName=test
	 * @param formName
	 *            表单名称
	 * @return WML表单
	 */
	public String getFormWml(String srcStr,String formName) {
		// Example: "Hello?operationName=op1&x" gives an action of Hello, postfields
		// operationName=op1 and x with an empty value, and after the operationName postfield the
		// required fields for op1. A URL without "?" gives an empty form posting to it, and null
		// gives "".
		if (srcStr == null) {
			return "";
		}
		int index = srcStr.indexOf("?");
		String actionStr = "";
		StringBuffer formStr = new StringBuffer();
		if (index == -1) {
			formStr = formStr.append("<form name=\""+formName+"\" method=\"POST\" action=\"" + srcStr
					+ "\"></form>");
		} else {
			actionStr = srcStr.substring(0, index);
			String paramStr = srcStr.substring(index + 1, srcStr.length());

			StringTokenizer toke = new StringTokenizer(paramStr, "&");
			formStr = formStr.append("<form name=\""+formName+"\" method=\"POST\" action=\""
					+ actionStr + "\">\n");

			while (toke.hasMoreElements()) {
				String para = (String) toke.nextElement();
				// A pair without '=' is a name with an empty value.
				int itmp = para.indexOf("=");
				String pname = itmp == -1 ? para : para.substring(0, itmp);
				String pvalue = itmp == -1 ? "" : para.substring(itmp + 1, para.length());

				formStr = formStr.append("<postfield name=\""
						+ pname + "\" value=\"" + pvalue + "\"/>\n");
				// Only a pair literally named operationName (whitespace trimmed) triggers the
				// required fields, using an empty parent context name.
				if (pname != null && pname.trim().equals("operationName")) {
					formStr = formStr.append(this.getRequiredWmlFields("", pvalue)).append("\n");
				}
			}
			formStr = formStr.append("</form>\n");
		}
		return new String(formStr);
	}

	/**
	 * Uses an empty parent context and a null operation name, which StringBuffer appends as the
	 * text "null".
	 */
	public String getRequiredWmlFields() {
		return this.getRequiredWmlFields("", null);
	}

	public String getRequiredWmlFields(String parentContextName, String opName) {

		StringBuffer resp = new StringBuffer();

		try {
			// Gets a fresh page id for this session on every call, so each rendered form carries
			// its own dse_pageId.
			String pageId = RequestValidationServices
					.getNextPageId(this.getSessionId());

			resp = resp.append(this.getSessionIdWmlField())
					.append("\n")
					.append(this.getSystemIDWmlField())
					.append("\n")
					.append("<postfield  name=\"")
					.append("dse_parentContextName").append(
							"\" value=\"").append(parentContextName).append(
							"\"/>\n").append("<postfield name=\"").append(
							"dse_operationName").append(
							"\" value=\"").append(opName).append("\"/>\n")
					.append("<postfield name=\"").append(
							"dse_pageId").append("\" value=\"")
					.append(pageId).append("\"/>");

			// Processor state is emitted only when a processor id exists, and always just before
			// the id.
			if (this.getValue("dse_processorId") != null) {
				resp
						.append("\n")
						.append("<postfield name=\"")
						.append("dse_processorState")
						.append("\" value=\"").append(
								this.getValue("dse_processorState"))
						.append("\"/>\n")
						.append("<postfield name=\"")
						.append("dse_processorId")
						.append("\" value=\"").append(
								this.getValue("dse_processorId"))
						.append("\"/>");
			}
		} catch (Exception exception) {
			// The exception is traced and the partly built fields are still returned rather than
			// failing the page.
			Trace.trace("->WML", "H", "E", Configs.getTID(),
					"Could not render necessary fields to the JSP. Exception occured: "
							+ exception.getMessage());
		}

		return resp.toString();
	}

	public String getRequiredWmlFields(String parentContextName,
			String procName, String procEvent) {

		// A null event becomes an empty dse_nextEventName value here, unlike the params variant,
		// which appends procEvent as it is.
		if (procEvent == null)
			procEvent = "";

		String event = "\n<postfield name=\"dse_nextEventName\" value=\""
				+ procEvent + "\"/>";
		return this.getRequiredWmlFields(parentContextName, procName) + event;
	}

	/**
	 * 生成WML请求所需的参数串
	 * 
	 * @param parentContextName
	 * @param opName
	 * @return
	 */
	public String getRequiredWmlParams(String parentContextName, String opName) {
		return getRequiredWmlParams(parentContextName, opName, false);
	}

	/**
	 * 生成WML请求所需的参数串
	 * 
	 * @param parentContextName
	 * @param opName
	 * @param pageInclude
	 *            为true时以pageInclude参数代替会话与渠道参数
	 * @return
	 */
	public String getRequiredWmlParams(String parentContextName,
			String opName, boolean pageInclude) {

		// Example: parent "p", op "op" and page id 7 give
		// "dse_parentContextName=p&dse_operationName=op&dse_pageId=7" followed by the session and
		// system parameters, or by "&pageInclude=true" when pageInclude is set.
		StringBuffer resp = new StringBuffer();

		try {
			String pageId = RequestValidationServices
					.getNextPageId(this.getSessionId());

			resp = resp.append(
					"dse_parentContextName").append("=").append(
					parentContextName).append("&").append(
					"dse_operationName").append("=").append(opName)
					.append("&").append("dse_pageId").append("=")
					.append(pageId);

			if (!pageInclude) {
				resp.append("&").append(
						this.getSessionIdParameter()).append("&").append(
						this.getSystemIDParameter());
			} else {
				resp.append("&").append(
						"pageInclude").append("=").append(
						pageInclude);
			}			

			if (this.getValue("dse_processorId") != null) {
				resp
						.append("&")
						.append("dse_processorState")
						.append("=").append(
								this.getValue("dse_processorState"))
						.append("&")
						.append("dse_processorId")
						.append("=").append(
								this.getValue("dse_processorId"));
			}
		} catch (Exception ee) {
			Trace.trace("->WML", "H", "E", Configs.getTID(),
					"Could not render necessary fields to the JSP. Exception occured: "
							+ ee.getMessage());
		}
		return resp.toString();
	}

	/**
	 * 生成WML请求所需的参数串,并附加下一事件名
	 * 
	 * @param parentContextName
	 * @param opName
	 * @param procEvent
	 * @return
	 */
	public String getRequiredWmlParams(String parentContextName,
			String opName, String procEvent) {
		String event = "&dse_nextEventName=" + procEvent;
		return getRequiredWmlParams(parentContextName, opName) + event;
	}

	/**
	 * 生成WML请求所需的字段,不含页面ID
	 * 
	 * @param parentContextName
	 * @param opName
	 * @return
	 */
	public String getRequiredWmlFieldsNPID(String parentContextName,
			String opName) {

		// Same field order as getRequiredWmlFields, but no page id is requested or emitted.
		StringBuffer resp = new StringBuffer();
		try {
			resp = resp.append(this.getSessionIdWmlField()).append("\n")
					.append(
							this.getSystemIDWmlField()).append("\n").append(
							"<postfield name=\"").append(
							"dse_parentContextName").append(
							"\" value=\"").append(parentContextName).append(
							"\"/>\n").append("<postfield name=\"").append(
							"dse_operationName").append(
							"\" value=\"").append(opName).append("\"/>");

			if (this.getValue("dse_processorId") != null) {
				resp
						.append("\n")
						.append("<postfield name=\"")
						.append("dse_processorState")
						.append("\" value=\"").append(
								this.getValue("dse_processorState"))
						.append("\"/>\n")
						.append("<postfield name=\"")
						.append("dse_processorId")
						.append("\" value=\"").append(
								this.getValue("dse_processorId"))
						.append("\"/>");
			}
		} catch (Exception exception) {
			Trace.trace("->WML", "H", "E", Configs.getTID(),
					"Could not render necessary fields to the JSP. Exception occured: "
							+ exception.getMessage());
		}

		return resp.toString();
	}

	/**
	 * 生成WML请求所需的参数串,不含页面ID
	 * 
	 * @param parentContextName
	 * @param opName
	 * @return
	 */
	public String getRequiredWmlParamsNPID(String parentContextName,
			String opName) {
		// Unlike getRequiredWmlParams, this starts with the session parameter, has no system id
		// parameter and has no page id.
		StringBuffer resp = new StringBuffer();

		try {
			resp = resp.append(
					this.getSessionIdParameter()).append("&").append(
					"dse_parentContextName").append("=").append(
					parentContextName).append("&").append(
					"dse_operationName").append("=").append(opName);

			if (this.getValue("dse_processorId") != null) {
				resp
						.append("&")
						.append("dse_processorState")
						.append("=").append(
								this.getValue("dse_processorState"))
						.append("&")
						.append("dse_processorId")
						.append("=").append(
								this.getValue("dse_processorId"));
			}
		} catch (Exception ee) {
			Trace.trace("->WML", "H", "E", Configs.getTID(),
					"Could not render necessary fields to the JSP. Exception occured: "
							+ ee.getMessage());
		}

		return resp.toString();
	}

	/**
	 * 功能描述: 生成WML的SessionID字段.
	 * 
	 * @return
	 */
	public String getSessionIdWmlField() {
		return "<postfield  name=\""
				+ "dse_sessionId"
				+ "\" value=\""
				+ getSessionId() + "\"/>";
	}

	/**
	 * Carries the netType field value under the system-ID field name.
	 */
	public String getSystemIDWmlField() {
		return "<postfield  name=\""
				+ "netType" + "\" value=\""
				+ netType + "\"/>";
	}

}
