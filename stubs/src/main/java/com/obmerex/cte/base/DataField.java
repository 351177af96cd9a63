// Stand-in for the platform's (CTE) data field, not the platform's code.
package com.obmerex.cte.base;

public class DataField {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
