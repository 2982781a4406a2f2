package app.io.stream;

import java.io.InputStream;

/**
 * After close, reads return -1 and the wrapped stream's owner must close it.
 */
public final class ClosableStream extends CountingInputStream {
    // Detaches from the wrapped stream without closing it.
    public void close() {
        in = EmptyInputStream.INSTANCE;
    }

    public ClosableStream(InputStream in) {
        super(in);
    }
}
