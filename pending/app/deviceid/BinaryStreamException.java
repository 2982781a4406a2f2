/*
 * Signals stream failures, passing either a message or a wrapped cause up to ListStateHolder.
 */
package app.deviceid;

public final class BinaryStreamException extends ListStateHolder {

    public BinaryStreamException(final String message) {
        super(message);
    }

    public BinaryStreamException(final Throwable cause) {
        super(cause);
    }

}
