/*
 * Request handler for this channel; all behavior comes from HtmlChannelRequestHandler.
 */
package com.obmerex.mci.cs.wml;

import com.obmerex.cte.cs.html.HtmlChannelRequestHandler;

public class WmlRequestHandler
    extends
    HtmlChannelRequestHandler {

}
