// Stand-in for the platform's (CTE) request validation services, not the platform's code: a page counter per session.
package com.obmerex.cte.cs.html;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestValidationServices {
    private static final Map<String, AtomicInteger> PAGES = new ConcurrentHashMap<>();

    public static String getNextPageId(String sessionId) {
        return String.valueOf(PAGES.computeIfAbsent(String.valueOf(sessionId), id -> new AtomicInteger()).incrementAndGet());
    }
}
