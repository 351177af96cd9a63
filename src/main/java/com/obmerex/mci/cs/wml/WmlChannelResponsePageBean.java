/*
 * For WML responses, sets the HTTP content type to WML with GBK encoding instead of the type set
 * by the inherited HTML page bean.
 */
package com.obmerex.mci.cs.wml;

import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.mci.cs.html.HtmlChannelResponsePageBean;

import javax.servlet.http.HttpServletResponse;

public class WmlChannelResponsePageBean extends HtmlChannelResponsePageBean {

    public void setContentType(ChannelEntity channelEntity) {
        HttpServletResponse response = (HttpServletResponse) channelEntity
                .getChannelResponse();
        response.setContentType("text/vnd.wap.wml; charset=GBK");
    }
}
