// Stand-in for the platform's (CTE) keyed element: named values held as DataFields.
package com.obmerex.cte.base;

import java.util.Hashtable;

public class KeyedCompoundedElement {
    private final Hashtable<String, DataField> fields = new Hashtable<>();

    /** Defines the name if needed and sets its value; a null value leaves it defined but empty. */
    public void setValueAt(String name, Object value) {
        DataField field = fields.get(name);
        if (field == null) {
            field = new DataField();
            fields.put(name, field);
        }
        field.setValue(value);
    }

    public DataField getElementAt(String name) throws CTEException {
        DataField field = fields.get(name);
        if (field == null) {
            throw new CTEException("Element not defined: " + name);
        }
        return field;
    }

    public Object getValueAt(String name) throws CTEException {
        return getElementAt(name).getValue();
    }
}
