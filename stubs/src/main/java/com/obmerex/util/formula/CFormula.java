// Stand-in for the formula library's evaluator, not the library's code.
package com.obmerex.util.formula;

import java.util.Arrays;
import java.util.List;

/**
 * Evaluates a token sequence: comparisons (= == != <> > >= < <=, numeric where both sides are
 * numbers, else as strings), && || !, and parentheses. A malformed condition throws.
 */
public class CFormula {
    private static final List<String> COMPARISONS = Arrays.asList("=", "==", "!=", "<>", ">", ">=", "<", "<=");

    private VariableController controller;

    private List<String> tokens;

    private int pos;

    public void setVariableController(VariableController controller) {
        this.controller = controller;
    }

    public void setContent(LexicalAnalyser lexical) {
        tokens = lexical.tokens;
    }

    public FormulaValue getValue() {
        pos = 0;
        FormulaValue value = or();
        if (pos < tokens.size()) {
            throw malformed();
        }
        return value;
    }

    private FormulaValue or() {
        FormulaValue value = and();
        while (accept("||")) {
            boolean right = and().bBooleanValue();
            value = FormulaValue.of(value.bBooleanValue() || right);
        }
        return value;
    }

    private FormulaValue and() {
        FormulaValue value = not();
        while (accept("&&")) {
            boolean right = not().bBooleanValue();
            value = FormulaValue.of(value.bBooleanValue() && right);
        }
        return value;
    }

    private FormulaValue not() {
        if (accept("!")) {
            return FormulaValue.of(!not().bBooleanValue());
        }
        FormulaValue left = primary();
        if (pos < tokens.size() && COMPARISONS.contains(tokens.get(pos))) {
            String op = tokens.get(pos++);
            return FormulaValue.of(compare(left, op, primary()));
        }
        return left;
    }

    private FormulaValue primary() {
        if (pos >= tokens.size()) {
            throw malformed();
        }
        String token = tokens.get(pos++);
        char first = token.charAt(0);
        if (token.equals("(")) {
            FormulaValue value = or();
            if (!accept(")")) {
                throw malformed();
            }
            return value;
        }
        if (first == '$') {
            try {
                return controller.getVariableValue(token);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read variable " + token, e);
            }
        }
        if (first == '\'' || first == '"') {
            return FormulaValue.of(FormulaValue.STRING, token.substring(1, token.length() - 1));
        }
        if (number(token) == null) {
            throw malformed();
        }
        return FormulaValue.of(FormulaValue.NUMBER, token);
    }

    private static boolean compare(FormulaValue left, String op, FormulaValue right) {
        String a = left.nDataType == FormulaValue.NULL ? null : left.text;
        String b = right.nDataType == FormulaValue.NULL ? null : right.text;
        if (a == null || b == null) {
            // A null value has no order: it is only equal or unequal.
            boolean equal = a == b;
            return op.equals("=") || op.equals("==") ? equal : (op.equals("!=") || op.equals("<>")) && !equal;
        }
        Double x = number(a);
        Double y = number(b);
        int order = x != null && y != null ? x.compareTo(y) : a.compareTo(b);
        switch (op) {
            case "=":
            case "==":
                return order == 0;
            case "!=":
            case "<>":
                return order != 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            default:
                return order <= 0;
        }
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equals(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private IllegalArgumentException malformed() {
        return new IllegalArgumentException("Malformed condition: " + String.join(" ", tokens));
    }
}
