// Stand-in for the platform's (CTE) context: a keyed element whose undefined names are looked up in its parent chain.
package com.obmerex.cte.base;

public class Context extends KeyedCompoundedElement {
    private final Context parent;

    public Context(Context parent) {
        this.parent = parent;
    }

    public Context getParent() {
        return parent;
    }

    public DataField getElementAt(String name) throws CTEException {
        try {
            return super.getElementAt(name);
        } catch (CTEException e) {
            if (parent == null) {
                throw e;
            }
            return parent.getElementAt(name);
        }
    }
}
