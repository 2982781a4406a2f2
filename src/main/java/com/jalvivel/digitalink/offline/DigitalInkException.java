/*
 * Unchecked exception that the installer and recognizer raise for install, native initialization
 * and recognition failures, often wrapping the underlying cause.
 */
package com.jalvivel.digitalink.offline;

public final class DigitalInkException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DigitalInkException(String message) {
        super(message);
    }

    public DigitalInkException(String message, Throwable cause) {
        super(message, cause);
    }
}
