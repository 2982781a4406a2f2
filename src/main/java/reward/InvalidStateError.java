/*
 * IllegalStateException subtype that carries only a message.
 */
package reward;

public final class InvalidStateError extends IllegalStateException {
    public InvalidStateError(String message) {
        super(message);
    }
}
