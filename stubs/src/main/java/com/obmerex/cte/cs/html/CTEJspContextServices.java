// Stand-in for the platform's (CTE) JSP context services, not the platform's code.
package com.obmerex.cte.cs.html;

import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.KeyedCompoundedElement;
import com.obmerex.cte.base.session.MultiChannelSessionManager;

import javax.servlet.http.HttpServletRequest;

public class CTEJspContextServices {
    protected String baseWebApplURIPath = null;

    protected Context operationContext = null;

    protected Context sessionContext = null;

    private String sessionId = null;

    /** Sets up from a JSP's request: the operation context (attribute dse_operCtx), its session and the context path. */
    public void initialize(HttpServletRequest request) {
        baseWebApplURIPath = request.getContextPath();
        operationContext = (Context) request.getAttribute("dse_operCtx");
        sessionId = operationContext == null ? request.getParameter("dse_sessionId") : (String) getValue("dse_sessionId");
        try {
            sessionContext = MultiChannelSessionManager.getCurrentContextForSession(sessionId);
        } catch (Exception e) {
            sessionContext = null;
        }
    }

    /** The value in the operation context, null where it is not found. */
    public Object getValue(String name) {
        try {
            return operationContext.getValueAt(name);
        } catch (Exception e) {
            return null;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionIdParameter() {
        return "dse_sessionId=" + sessionId;
    }

    public String getSystemIDParameter() {
        String name = "";
        try {
            name = (String) ((KeyedCompoundedElement) Configs.getSettings()).getValueAt("CTPKey.systemId");
        } catch (Exception e) {
        }
        Object value = getValue(name);
        return name + "=" + (value == null ? "" : value);
    }
}
