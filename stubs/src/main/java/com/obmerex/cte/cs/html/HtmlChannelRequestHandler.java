// Stand-in for the platform's (CTE) HTML request handler, not the platform's code: an empty base.
package com.obmerex.cte.cs.html;

public class HtmlChannelRequestHandler {
}
