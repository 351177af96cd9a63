// Stand-in for the platform's (CTE) session creation failure, not the platform's code.
package com.obmerex.cte.base.session;

import com.obmerex.cte.base.CTEException;

public class CTECreateSessionException extends CTEException {
    public CTECreateSessionException(String message) {
        super(message);
    }
}
