/*
 * Keeps a calculator expression as editable text and rewrites keystrokes appended at its end.
 * Operators replace trailing operators, a second decimal point is dropped, and the first entry
 * after a reset replaces the whole text. Comparisons use internal symbols from SymbolLocalizer,
 * and the text is written back localized.
 */
package com.calculator.privacy.vault.view.theme;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public final class ExpressionEditable extends SpannableStringBuilder {
    private final SymbolLocalizer symbols;
    /**
     * While false, the next non-empty append that is not +, -, * or / replaces the old text.
     * Typing 5 over a shown 12 gives 5, while typing + gives 12+.
     */
    private boolean modified;

    public ExpressionEditable(CharSequence text, SymbolLocalizer symbols, boolean modified) {
        super(text);
        this.symbols = symbols;
        this.modified = modified;
    }

    @Override public SpannableStringBuilder replace(
            int start, int end, CharSequence tb, int tbstart, int tbend) {
        // Input appended at the end of the expression is checked first.
        if (start == length() && end == length()) {
            String insert = symbols.toInternal(tb.subSequence(tbstart, tbend).toString());
            handled: {
                if (insert.length() == 1) {
                    String oldExpr = symbols.toInternal(toString());
                    switch (insert.charAt(0)) {
                        case '*': case '/': case '+':
                            // An operator can't start the expression.
                            if (start == 0) {
                                insert = "";
                                break handled;
                            }
                            // Replace previous operators. start counts localized characters, which
                            // may be longer internally ("∞" is "Infinity"), so each is converted.
                            while (start > 0 && "+-*/".indexOf(internalAt(start - 1)) != -1) {
                                --start;
                            }
                            // Falls through to the sign check below, so typing "*" after "3+-"
                            // walks start back to 1 and gives "3*".
                            break;
                        // A minus may follow * or /, so typing "-" after "3*" gives "3*-". Only a
                        // preceding + or - is replaced, so "3+" becomes "3-".
                        case '-':
                            break;
                        case '.':
                            // Drop a second decimal point in the current number.
                            int previousDot = oldExpr.lastIndexOf('.');
                            // A digits-only tail, including an empty one, means the number is
                            // still open. So typing "." after "3." adds nothing, while "3.5+"
                            // still takes the point.
                            if (previousDot != -1 && TextUtils.isDigitsOnly(oldExpr.substring(previousDot + 1))) {
                                insert = "";
                            }
                            break handled;
                        default:
                            break handled;
                    }
                    // Replace a preceding sign.
                    if (start > 0 && "+-".indexOf(internalAt(start - 1)) != -1) {
                        --start;
                    }
                    modified = true;
                }
            }
            if (!modified && insert.length() > 0) {
                // Replace the entire expression when input begins.
                start = 0;
                modified = true;
            }
            insert = symbols.toLocalized(insert);
            // start may now sit before the removed operators or at 0, so this one call both
            // deletes and inserts.
            return super.replace(start, end, insert, 0, insert.length());
        }

        modified = true;
        return super.replace(start, end, tb, tbstart, tbend);
    }

    private String internalAt(int index) {
        return symbols.toInternal(String.valueOf(charAt(index)));
    }
}
