// Stand-in for the arity expression library (org.javia.arity), which no repository serves.
// Only what ExpressionEvaluator uses: eval(String). The evaluation is handed to exp4j
// (net.objecthunter:exp4j), set up to answer as arity does: x/0 is an IEEE infinity, not an
// error; ln is the natural log and log the base-10 log; "Infinity" is a constant.
package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

public class Symbols {
    private static final Operator DIVIDE = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
        @Override
        public double apply(double... args) {
            return args[0] / args[1];
        }
    };
    private static final Function LN = new Function("ln") {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };
    private static final Function LOG = new Function("log") {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };

    public double eval(String expression) throws SyntaxException {
        try {
            return new ExpressionBuilder(expression).operator(DIVIDE).functions(LN, LOG)
                    .variable("Infinity").build()
                    .setVariable("Infinity", Double.POSITIVE_INFINITY).evaluate();
        } catch (IllegalArgumentException | ArithmeticException e) {
            // exp4j reports a malformed expression with these; arity with SyntaxException.
            throw new SyntaxException(e.getMessage());
        }
    }
}
