// Stand-in for the platform's (CTE) response bean interface, not the platform's code.
package com.obmerex.cte.clientserver;

public interface ChannelResponseBean {
    void processResponse(ChannelEntity channelEntity) throws Exception;

    void processErrorResponse(ChannelEntity channelEntity, Exception exception) throws Exception;
}
