/*
 * HTML request handler that adds nothing beyond its parent's constructor.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.cs.html.HtmlChannelRequestHandler;

public class HtmlRequestHandler extends HtmlChannelRequestHandler {
  public HtmlRequestHandler() {
    super();
  }

}
