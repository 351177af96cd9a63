// Stand-in for the platform's request servlet (the host's request cycle), not the platform's code.
package com.obmerex.cte.cs.servlet;

import com.obmerex.cte.base.CTEException;
import com.obmerex.cte.base.Configs;
import com.obmerex.cte.base.Context;
import com.obmerex.cte.base.KeyedCompoundedElement;
import com.obmerex.cte.base.session.MultiChannelSessionManager;
import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.cte.clientserver.ChannelResponseBean;
import com.obmerex.cte.cs.html.HtmlChannelResponseHandler;
import com.obmerex.mandc4ctp.plugin.MCInterface;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * For each request: the session of dse_sessionId (a new one without it), an operation context with
 * the standard fields and the request's parameters, then the response bean through the
 * presentation handler. Init-params: presentationHandler, responseBean (the default bean) and
 * jspBasePath; the setting "&lt;operation&gt;.responseBean" names another bean for an operation.
 * The M&C plug-in that the setting MCPlugin.class names registers each operation the first time it
 * is seen, then gets the operation's data after each request.
 */
public class CSReqServlet extends HttpServlet {
    private static final String[] STANDARD_FIELDS = {"dse_sessionId", "dse_operationName", "htmlCltOp",
            "dse_replyPage", "dse_errorPage", "dse_ErrorFlag", "CTEException"};

    private static final String MC_OBJECT_TYPE = "CTEOperation";

    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();

    private HtmlChannelResponseHandler presentationHandler;

    private MCInterface plugin;

    public void init() throws ServletException {
        presentationHandler = (HtmlChannelResponseHandler) newInstance(getInitParameter("presentationHandler"));
        String pluginClass = setting((KeyedCompoundedElement) Configs.getSettings(), "MCPlugin.class");
        if (pluginClass != null) {
            plugin = (MCInterface) newInstance(pluginClass);
        }
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding("UTF-8");
        KeyedCompoundedElement settings = (KeyedCompoundedElement) Configs.getSettings();
        String sessionId = request.getParameter("dse_sessionId");
        Context session = null;
        Exception error = null;
        try {
            if (sessionId == null) {
                sessionId = MultiChannelSessionManager.createSession(getInitParameter("jspBasePath"));
            }
            session = MultiChannelSessionManager.getCurrentContextForSession(sessionId);
        } catch (CTEException e) {
            error = e;
        }
        Context context = new Context(session);
        for (String name : STANDARD_FIELDS) {
            context.setValueAt(name, null);
        }
        context.setValueAt(setting(settings, "CTPKey.systemId"), "");
        context.setValueAt("dse_sessionId", sessionId);
        String operation = request.getParameter("dse_operationName");
        StringBuilder text = new StringBuilder(String.valueOf(operation));
        for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
            String name = names.nextElement();
            context.setValueAt(name, request.getParameter(name));
            text.append(' ').append(name).append('=').append(request.getParameter(name));
        }
        request.setAttribute("dse_operCtx", context);
        String bean = setting(settings, operation + ".responseBean");
        presentationHandler.process(new ChannelEntity(request, response, this, context),
                (ChannelResponseBean) newInstance(bean == null ? getInitParameter("responseBean") : bean), error);
        if (plugin != null && operation != null) {
            if (REGISTERED.add(operation)) {
                plugin.registObjectDescriptor(MC_OBJECT_TYPE, operation, "CTE operation " + operation);
            }
            plugin.appendMCData(MC_OBJECT_TYPE, operation, context, text.toString());
            plugin.mcEnd(MC_OBJECT_TYPE, operation);
        }
    }

    private static String setting(KeyedCompoundedElement settings, String name) {
        try {
            return (String) settings.getValueAt(name);
        } catch (CTEException e) {
            return null;
        }
    }

    private static Object newInstance(String className) throws ServletException {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServletException("Cannot create " + className, e);
        }
    }
}
