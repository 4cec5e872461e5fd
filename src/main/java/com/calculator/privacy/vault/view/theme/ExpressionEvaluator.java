/*
 * Evaluates a localized calculator expression with the arity Symbols parser and formats the result
 * back in localized symbols. Both entry points first strip trailing operators and refuse empty
 * input and bare numbers. evaluate reports failure as the string "Error". evaluateWithCallback
 * passes either a result or an error string resource, with -1 meaning no message.
 */
package com.calculator.privacy.vault.view.theme;

import com.calculator.privacy.vault.R;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;
import org.javia.arity.Util;

public final class ExpressionEvaluator {
    // Results are cut to 12 characters, with the last 2 of 16 significant digits rounded away.
    private static final int MAX_LENGTH = 12;
    private static final int ROUNDING_DIGITS = 2;
    private final SymbolLocalizer symbols;
    private final Symbols evaluator = new Symbols();

    public ExpressionEvaluator(SymbolLocalizer symbols) {
        this.symbols = symbols;
    }

    public String evaluate(String localizedExpr) {
        String expr = symbols.toInternal(localizedExpr);
        // Trailing operators are dropped, so "2+3*" is evaluated as "2+3".
        while (expr.length() > 0 && "+-/*".indexOf(expr.charAt(expr.length() - 1)) != -1) {
            expr = expr.substring(0, expr.length() - 1);
        }
        if (expr.length() == 0) {
            return "Error";
        }
        try {
            // Double.valueOf throws rather than returning null, so any input that parses as a
            // plain number, such as "42", ends here as "Error". Only real expressions reach the
            // parser.
            if (Double.valueOf(expr) != null) {
                return "Error";
            }
        } catch (NumberFormatException ignored) {
            // Ignored.
        }
        try {
            double d = this.evaluator.eval(expr);
            if (Double.isNaN(d)) {
                return "Error";
            }
            return symbols.toLocalized(Util.doubleToString(d, MAX_LENGTH, ROUNDING_DIGITS));
        } catch (SyntaxException syntax) {
            return "Error";
        }
    }

    public void evaluateWithCallback(CharSequence localizedExpr, EvaluationCallback callback) {
        String expr = symbols.toInternal(localizedExpr.toString());
        while (expr.length() > 0 && "+-/*".indexOf(expr.charAt(expr.length() - 1)) != -1) {
            expr = expr.substring(0, expr.length() - 1);
        }
        if (expr.length() == 0) {
            // Empty and bare-number input give neither a result nor an error id.
            callback.onEvaluated(null, -1);
            return;
        }
        try {
            if (Double.valueOf(expr) != null) {
                callback.onEvaluated(null, -1);
                return;
            }
        } catch (NumberFormatException ignored) {
            // Ignored.
        }
        try {
            double d = this.evaluator.eval(expr);
            if (Double.isNaN(d)) {
                callback.onEvaluated(null, R.string.error_nan);
                return;
            }
            String message = symbols.toLocalized(Util.doubleToString(d, MAX_LENGTH, ROUNDING_DIGITS));
            callback.onEvaluated(message, -1);
        } catch (SyntaxException e) {
            callback.onEvaluated(null, R.string.error_syntax);
        }
    }

    public interface EvaluationCallback {
        /**
         * result is null whenever evaluation failed or was skipped. errorResourceId is -1 unless a
         * NaN or syntax error occurred.
         */
        public void onEvaluated(String result, int errorResourceId);
    }
}
