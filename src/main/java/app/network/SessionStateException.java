package app.network;

/**
 * IllegalStateException raised for session state problems, keeping both a message and a cause.
 */
public final class SessionStateException extends IllegalStateException {
    public SessionStateException(String str, Throwable th) {
        super(str, th);
    }
}
