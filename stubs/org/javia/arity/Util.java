// Stand-in for the arity expression library (org.javia.arity), which no repository serves.
// Only what ExpressionEvaluator uses: doubleToString(double, maxLen, rounding), the number
// formatting that exp4j does not have.
package org.javia.arity;

import java.math.BigDecimal;
import java.math.MathContext;

public class Util {
    /**
     * x with its last {@code rounding} of 16 significant digits rounded away and trailing zeros
     * dropped; plain for decimal exponents -5..10, else as "d.ddE±n"; fewer digits are kept until
     * the text fits in maxLen characters. NaN and infinities come out as Double.toString.
     */
    public static String doubleToString(double x, int maxLen, int rounding) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return Double.toString(x);
        }
        String text = "";
        for (int digits = 16 - rounding; digits > 0; digits--) {
            BigDecimal v = new BigDecimal(x).round(new MathContext(digits)).stripTrailingZeros();
            int exponent = v.precision() - v.scale() - 1;
            if (exponent >= -5 && exponent <= 10) {
                text = v.toPlainString();
            } else {
                String mantissa = v.unscaledValue().abs().toString();
                if (mantissa.length() > 1) {
                    mantissa = mantissa.charAt(0) + "." + mantissa.substring(1);
                }
                text = (x < 0 ? "-" : "") + mantissa + "E" + exponent;
            }
            if (text.length() <= maxLen) {
                break;
            }
        }
        return text;
    }
}
