// Stand-in for the formula library's value, not the library's code.
package com.obmerex.util.formula;

public class FormulaValue {
    public static final int NUMBER = 1;
    public static final int STRING = 2;
    public static final int BOOLEAN = 3;
    public static final int NULL = 6;

    public int nDataType = NULL;

    String text;

    boolean bool;

    public void sStringValue(String value) {
        text = value;
    }

    public boolean bBooleanValue() {
        return nDataType == BOOLEAN ? bool : Boolean.parseBoolean(text);
    }

    static FormulaValue of(int type, String text) {
        FormulaValue value = new FormulaValue();
        value.nDataType = type;
        value.text = text;
        return value;
    }

    static FormulaValue of(boolean bool) {
        FormulaValue value = of(BOOLEAN, String.valueOf(bool));
        value.bool = bool;
        return value;
    }
}
