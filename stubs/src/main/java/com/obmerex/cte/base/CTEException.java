// Stand-in for the platform's (CTE) checked exception, not the platform's code.
package com.obmerex.cte.base;

public class CTEException extends Exception {
    public CTEException(String message) {
        super(message);
    }
}
