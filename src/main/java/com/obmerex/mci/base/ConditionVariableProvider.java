/*
 * Resolves formula variables from a Context: a name prefixed with '$' is read there as a string,
 * and any other prefix yields a null-typed value.
 */
package com.obmerex.mci.base;

import com.obmerex.cte.base.Context;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.VariableController;

public class ConditionVariableProvider implements VariableController {
    private Context context = null;

    public ConditionVariableProvider() {

    }

    public ConditionVariableProvider(Context context) {
        this.context = context;
    }

    public FormulaValue getVariableValue(String variableName) throws Exception {
        String name = variableName;
        // The first character selects the kind of lookup; an empty name throws here.
        char type = name.charAt(0);
        name = name.substring(1);
        if (type == '$') {
            FormulaValue value = new FormulaValue();
            // 6: null value, 2: string value
            value.nDataType = 6;
            try {
                // If the context is null or the stored value is not a String, the exception is
                // caught before the type is set to 2, so a null-typed value is returned.
                String stringValue = (String) this.context.getValueAt(name);
                value.nDataType = 2;
                value.sStringValue(stringValue);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        } else {
            FormulaValue value = new FormulaValue();
            value.nDataType = 6;
            return value;
        }
    }
}
