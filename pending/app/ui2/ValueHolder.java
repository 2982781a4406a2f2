/*
 * Wraps one StateBoundLambda in a final field set once at construction.
 */
package app.ui2;

public final class ValueHolder {
    public final StateBoundLambda value;

    public ValueHolder(StateBoundLambda lambda) {
        this.value = lambda;
    }
}
