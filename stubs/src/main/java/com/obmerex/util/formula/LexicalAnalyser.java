// Stand-in for the formula library's lexer, not the library's code: splits a condition into tokens.
package com.obmerex.util.formula;

import java.util.ArrayList;
import java.util.List;

public class LexicalAnalyser {
    private static final String[] OPERATORS = {"==", "!=", "<>", ">=", "<=", "&&", "||", "=", ">", "<", "!", "(", ")"};

    final List<String> tokens = new ArrayList<>();

    /** Tokens: operators, parentheses, quoted strings, and words ($name variables, numbers). */
    public void string2TokenSequence(String text) {
        tokens.clear();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = i + 1;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'' || c == '"') {
                end = text.indexOf(c, i + 1) + 1;
                if (end == 0) {
                    throw new IllegalArgumentException("Unclosed string in condition: " + text);
                }
            } else if (isWordChar(c) || c == '$' || (c == '-' && end < text.length() && Character.isDigit(text.charAt(end)))) {
                while (end < text.length() && isWordChar(text.charAt(end))) {
                    end++;
                }
            } else {
                end = -1;
                for (String op : OPERATORS) {
                    if (text.startsWith(op, i)) {
                        end = i + op.length();
                        break;
                    }
                }
                if (end < 0) {
                    throw new IllegalArgumentException("Unexpected '" + c + "' in condition: " + text);
                }
            }
            tokens.add(text.substring(i, end));
            i = end;
        }
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }
}
