/*
 * Tests ExpressionEvaluator and ExpressionEditable on their own, with no activity, using symbols
 * localized by SymbolLocalizer. The eval helper folds the callback's result and error id into one
 * "result|id" string, so each case is a single equality. In these cases an id of -1 goes with no
 * error, and a null result means nothing is shown.
 */
package com.calculator.privacy.vault.view.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.Editable;

import com.calculator.privacy.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The evaluator's and the formula's rules on the edges: nothing to evaluate, NaN, ∞, limits. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionEvaluatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SymbolLocalizer symbols = new SymbolLocalizer(app);

    /** "result|error id" for a localized expression. */
    private String eval(String expression) {
        // A one-element array lets the anonymous callback hand its value out. This depends on
        // evaluateWithCallback calling back before it returns; otherwise eval returns null.
        final String[] out = new String[1];
        new ExpressionEvaluator(symbols).evaluateWithCallback(expression,
                new ExpressionEvaluator.EvaluationCallback() {
                    @Override
                    public void onEvaluated(String result, int errorResourceId) {
                        // A null result is concatenated as the text "null".
                        out[0] = result + "|" + errorResourceId;
                    }
                });
        return out[0];
    }

    @Test
    public void edgeCases() {
        // A plain number, also after trailing operators are dropped, is not evaluated.
        assertEquals("null|-1", eval("1234"));
        // Dropping the trailing + and × leaves 12, a plain number, so it is handled like "1234".
        assertEquals("null|-1", eval("12+×"));
        // In double arithmetic this is 0.30000000000000004; the evaluator rounds it before showing
        // "0.3".
        assertEquals("0.3|-1", eval("0.1+0.2"));
        // The answer uses the localized minus sign "−", not ASCII "-".
        assertEquals("−15|-1", eval("5×−3"));
        // Division by zero gives ∞ with no error, unlike 0÷0 below.
        assertEquals("∞|-1", eval("2÷0"));
        // 99999999² is 9999999800000001. It is shown in exponent form, rounded to 8 significant
        // digits.
        assertEquals("9.9999998E15|-1", eval("99999999×99999999"));
        assertEquals("null|" + R.string.error_nan, eval("0÷0"));
        assertEquals("null|" + R.string.error_syntax, eval("."));
    }

    @Test
    public void keysAfterInfinityFollowTheRules() {
        Editable formula = new ExpressionEditable("∞", symbols, false);
        formula.append("+");
        // × replaces the pending +, just as in the calculator test.
        formula.append("×");
        formula.append("1");
        formula.append(".");
        formula.append("5");
        // The second "." falls in the same number, 1.5, so it is dropped.
        formula.append(".");
        assertEquals("∞×1.5", formula.toString());
    }
}
