/*
 * JSP helper for the HTML channel that builds servlet and page URLs under the inherited
 * application path prefix. Its context and value lookups fall back to the session context.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.base.Context;
import com.obmerex.cte.cs.html.CTEJspContextServices;

public class MCIJspContextServices extends CTEJspContextServices {
	private String sessionServlet = null;
	private String reqServlet = null;

 
	/**
	 * Servlet paths are relative and gain the application path prefix in getRequestServletPath and
	 * getSessionRequestServletPath.
	 */
	public MCIJspContextServices() {
		sessionServlet = "servlet/com.obmerex.cte.cs.servlet.CSEstablishSessionServlet";
		reqServlet = "servlet/com.obmerex.cte.cs.servlet.CSReqServlet";
	}

	/**
	 * 功能描述: 获得某个JSP网页的传输路径,比如"/webSession/test.jsp"
	 * 
	 * @param jspFileName JSP文件名
	 * @return 带应用路径的JSP路径
	 */
	public String getJSPPath(String jspFileName) {
		return baseWebApplURIPath + "/" + jspFileName;
	}

	public String getRequestServletPath() {
		return this.baseWebApplURIPath + "/" + reqServlet;
	}

	public String getSessionRequestServletPath() {
		return this.baseWebApplURIPath + "/" + sessionServlet;
	}
	
	public String getValue(String dataName, String patternId) {
		String valueStr = "";
		try {
			valueStr = (String) getContext().getValueAt(dataName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueStr;
	}
	
	/**
	 * An operation context with no parent is treated as absent and the session context is used
	 * instead.
	 */
	public Context getContext() {
		if (operationContext != null) {

			if (operationContext.getParent() == null)
				return sessionContext;
			else
				return operationContext;
		} else {
			return sessionContext;
		}
	}
	
	/**
	 * The superclass lookup runs first; the session context is read only when it returns null, and
	 * a failing session lookup yields null.
	 */
	public Object getValue(String name) {
		Object value = super.getValue(name);
		if (value == null && sessionContext != null) {
			try {
				value = sessionContext.getValueAt(name);

				return value;
			} catch (Exception exception) {
				return value;
			}
		}
		return value;
	}
	
	/**
	 * Returns the source unchanged; patternId is ignored.
	 */
	public String formatValue(String src, String patternId) {
		return src;
	}
}
