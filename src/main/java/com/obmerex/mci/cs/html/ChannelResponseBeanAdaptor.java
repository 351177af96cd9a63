/*
 * Abstract base for channel response beans that keeps a client parameter table, stored and
 * returned as the same reference.
 */
package com.obmerex.mci.cs.html;

import com.obmerex.cte.clientserver.ChannelResponseBean;

import java.util.Hashtable;

public abstract class ChannelResponseBeanAdaptor implements ChannelResponseBean {
    /**
     * Stays null until setParameter is called.
     */
    private Hashtable cltParameters = null;

    public ChannelResponseBeanAdaptor() {
    }

    public void setParameter(Hashtable parameter) {
        this.cltParameters = parameter;
    }

    public Hashtable getParameter() {
        return this.cltParameters;
    }
}
