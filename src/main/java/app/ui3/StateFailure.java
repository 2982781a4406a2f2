/*
 * IllegalStateException subtype carrying only a message, so it can be caught separately from other
 * IllegalStateExceptions.
 */
package app.ui3;

public final class StateFailure extends IllegalStateException {
    public StateFailure(String str) {
        super(str);
    }
}
