/*
 * Always-ended stream: both reads return -1, and ClosableStream.close swaps in its shared
 * INSTANCE.
 */
package app.io.stream;

import java.io.InputStream;

public final class EmptyInputStream extends InputStream {
    public static final EmptyInputStream INSTANCE = new EmptyInputStream();

    public int read() {
        return -1;
    }

    public int read(byte[] b, int off, int len) {
        return -1;
    }
}
