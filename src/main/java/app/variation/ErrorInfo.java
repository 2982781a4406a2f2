package app.variation;

import diagnostics.ThrowableUtils;

/**
 * Reads a Throwable's message into a never-null string.
 */
public final class ErrorInfo {

    public final String message;

    public ErrorInfo(final Throwable throwable) {
        String msg = throwable != null ? throwable.getMessage() : null;
        // Both a null throwable and a null message give "".
        this.message = msg == null ? "" : msg;
        if (throwable != null) {
            ThrowableUtils.stackTraceToString(throwable);
        }
    }
}
