// Stand-in for the platform's (CTE) channel entity, not the platform's code.
package com.obmerex.cte.clientserver;

import com.obmerex.cte.base.Context;

import javax.servlet.http.HttpServletRequest;

public class ChannelEntity {
    private final HttpServletRequest request;
    private final Object response;
    private final Object adaptor;
    private final Context actionFlowContext;

    public ChannelEntity(HttpServletRequest request, Object response, Object adaptor, Context actionFlowContext) {
        this.request = request;
        this.response = response;
        this.adaptor = adaptor;
        this.actionFlowContext = actionFlowContext;
    }

    public Object getChannelRequest() {
        return request;
    }

    public Object getChannelResponse() {
        return response;
    }

    public Object getChannelAdaptor() {
        return adaptor;
    }

    public Context getActionFlowContext() {
        return actionFlowContext;
    }

    public String getRequestValue(String name) {
        return request.getParameter(name);
    }
}
