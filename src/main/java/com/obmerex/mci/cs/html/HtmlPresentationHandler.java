/*
 * HTML response handler that only calls its parent's constructor and adds no behavior of its own.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.cs.html.HtmlChannelResponseHandler;

/**
 * <p>
 * Title:用于来自报文处理引擎的HTML请求的应答处理器实现
 * </p>
 */

public class HtmlPresentationHandler extends HtmlChannelResponseHandler {
  public HtmlPresentationHandler() {
    super();
  }

}
