// Stand-in for the arity expression library (org.javia.arity), which no repository serves.
// Only what ExpressionEvaluator uses: the exception that Symbols.eval throws.
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
