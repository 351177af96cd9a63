// Stand-in for the platform's (CTE) HTML response handler, not the platform's code.
package com.obmerex.cte.cs.html;

import com.obmerex.cte.clientserver.ChannelEntity;
import com.obmerex.cte.clientserver.ChannelResponseBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HtmlChannelResponseHandler {
    /**
     * Runs the bean for the entity: processResponse; if it throws, processErrorResponse; if that
     * throws too, handleException. An error that came before any bean goes to handleException.
     */
    public void process(ChannelEntity channelEntity, ChannelResponseBean bean, Exception error) {
        if (error == null) {
            try {
                bean.processResponse(channelEntity);
                return;
            } catch (Exception e) {
                try {
                    bean.processErrorResponse(channelEntity, e);
                    return;
                } catch (Exception e2) {
                    error = e2;
                }
            }
        }
        handleException(channelEntity, error);
    }

    protected void handleException(ChannelEntity channelEntity, Exception e) {
        handleError(channelEntity, e, ((HttpServletRequest) channelEntity.getChannelRequest()).getContextPath() + "/");
    }

    protected void handleError(ChannelEntity channelEntity, Exception e, String url) {
        handle(channelEntity, "<html><body><p>" + e.getMessage() + "</p><p><a href='" + url + "'>" + url + "</a></p></body></html>");
    }

    protected void handle(ChannelEntity channelEntity, String text) {
        setContentType(channelEntity);
        try {
            PrintWriter writer = ((HttpServletResponse) channelEntity.getChannelResponse()).getWriter();
            writer.print(text);
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected void setContentType(ChannelEntity channelEntity) {
        ((HttpServletResponse) channelEntity.getChannelResponse()).setContentType("text/html; charset=UTF-8");
    }
}
