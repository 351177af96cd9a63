// Stand-in for the formula library's variable source, not the library's code.
package com.obmerex.util.formula;

public interface VariableController {
    /** The value of a whole variable token, such as "$amount". */
    FormulaValue getVariableValue(String variableName) throws Exception;
}
