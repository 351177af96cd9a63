// Stand-in for the platform's (CTE) session manager, not the platform's code: session id -> session Context.
package com.obmerex.cte.base.session;

import com.obmerex.cte.base.CTEException;
import com.obmerex.cte.base.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MultiChannelSessionManager {
    private static final Map<String, Context> SESSIONS = new ConcurrentHashMap<>();

    /** Creates a session whose dse_jspBasePath holds the JSP base path, and returns its id. */
    public static String createSession(String jspBasePath) {
        String id = UUID.randomUUID().toString().replace("-", "");
        Context session = new Context(null);
        session.setValueAt("dse_jspBasePath", jspBasePath);
        SESSIONS.put(id, session);
        return id;
    }

    public static Context getCurrentContextForSession(String sessionId) throws CTEException {
        Context session = sessionId == null ? null : SESSIONS.get(sessionId);
        if (session == null) {
            throw new CTEException("Session not found: " + sessionId);
        }
        return session;
    }
}
