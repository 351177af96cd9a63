// Stand-in for the platform's (CTE) transaction failure, not the platform's code.
package com.obmerex.cte.base;

public class TranFailException extends CTEException {
    private final String errorCode;
    private final String displayMessage;

    public TranFailException(String errorCode, String location, String displayMessage, String stackMsg, String extra) {
        super(errorCode + " at " + location + ": " + displayMessage);
        this.errorCode = errorCode;
        this.displayMessage = displayMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
