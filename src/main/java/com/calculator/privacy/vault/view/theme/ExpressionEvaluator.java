package com.calculator.privacy.vault.view.theme;

import com.calculator.privacy.vault.R;

import org.a.a.aa;
import org.a.a.w;
import org.a.a.x;

/**
 * Evaluates a localized expression and returns a localized result, or "Error".
 */
public final class ExpressionEvaluator {
    private final SymbolLocalizer symbols;
    private final w evaluator = new w();

    public ExpressionEvaluator(SymbolLocalizer symbols) {
        this.symbols = symbols;
    }

    public String evaluate(String localizedExpr) {
        String expr = symbols.toInternal(localizedExpr);
        // Trailing operators are dropped first, e.g. "3+4*" becomes "3+4".
        while (expr.length() > 0 && "+-/*".indexOf(expr.charAt(expr.length() - 1)) != -1) {
            expr = expr.substring(0, expr.length() - 1);
        }
        if (expr.length() == 0) {
            return "Error";
        }
        try {
            // Double.valueOf never returns null, so any text that parses as a plain number, like
            // "12", gives "Error" rather than echoing itself.
            if (Double.valueOf(expr) != null) {
                return "Error";
            }
        } catch (NumberFormatException ignored) {
            // Ignored.
        }
        try {
            double d = this.evaluator.a(expr);
            if (Double.isNaN(d)) {
                return "Error";
            }
            return symbols.toLocalized(aa.a(aa.a(d)));
        } catch (x syntax) {
            return "Error";
        }
    }

    public void evaluateWithCallback(CharSequence localizedExpr, EvaluationCallback callback) {
        String expr = symbols.toInternal(localizedExpr.toString());
        while (expr.length() > 0 && "+-/*".indexOf(expr.charAt(expr.length() - 1)) != -1) {
            expr = expr.substring(0, expr.length() - 1);
        }
        if (expr.length() == 0) {
            // An error id of -1 means no message. A null result with -1 means there was nothing to
            // evaluate: the text was empty or a plain number.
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
            double d = this.evaluator.a(expr);
            if (Double.isNaN(d)) {
                callback.onEvaluated(null, R.string.error_nan);
                return;
            }
            String message = symbols.toLocalized(aa.a(aa.a(d)));
            callback.onEvaluated(message, -1);
        } catch (x e) {
            callback.onEvaluated(null, R.string.error_syntax);
        }
    }

    public interface EvaluationCallback {
        /**
         * The result is null whenever errorResourceId is set.
         */
        public void onEvaluated(String result, int errorResourceId);
    }
}
