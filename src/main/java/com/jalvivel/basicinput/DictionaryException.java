/*
 * Unchecked exception, so callers need not declare it; this package's JSON parser also reports its
 * errors with it.
 */
package com.jalvivel.basicinput;

/** Dictionary package or configuration failure. */
public final class DictionaryException extends RuntimeException {
    public DictionaryException(String message) {
        super(message);
    }

    public DictionaryException(String message, Throwable cause) {
        super(message, cause);
    }
}
