// Stand-in for the platform's (CTE) constants and helpers, not the platform's code.
package com.obmerex.cte.base;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Node;

public class CTEConstance {
    /** The platform's config folder: system property cte.configPath, by default the web app's WEB-INF/cte. */
    public static String genFilePath(String path) {
        return System.getProperty("cte.configPath", "src/main/webapp/WEB-INF/cte") + path;
    }

    public static void printDebugeMsg(String msg) {
        System.out.println("[CTE] " + msg);
    }

    public static boolean isElementNode(Node node) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE;
    }

    public static String getExceptionStackMsg(Exception e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
