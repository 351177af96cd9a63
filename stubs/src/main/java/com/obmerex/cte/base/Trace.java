// Stand-in for the platform's (CTE) trace, not the platform's code: one printed line per trace.
package com.obmerex.cte.base;

public class Trace {
    public static void trace(boolean on, String component, String levels, String kinds, String tid, String msg) {
        if (on) {
            trace(component, levels, kinds, tid, msg);
        }
    }

    public static void trace(String component, String level, String kind, String tid, String msg) {
        System.err.println("[" + component + " " + level + " " + kind + " " + tid + "] " + msg);
    }
}
