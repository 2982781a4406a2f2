/*
 * Wraps an InputStream and forwards reads, skip, mark and reset to it. After each read call that
 * does not throw, it passes the outcome to countBytes, a hook that does nothing here and that
 * LimitedInputStream overrides to keep a running total. Every caught IOException goes through
 * handleError, which rethrows it unchanged. close sets the closed flag, and available then reports
 * 0.
 */
package app.io.stream;

import app.util2.SingletonInstance;
import iosupport.Origin;
import speech.DiagnosticSink;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CountingInputStream extends FilterInputStream implements AutoCloseable {

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public final DiagnosticSink errorHandler = new DiagnosticSink(22);
    public final SingletonInstance listener = SingletonInstance.INSTANCE;
    public volatile boolean closed;

    /**
     * Takes the wrapped stream from the origin; requireOrigin runs inside the super call because
     * nothing may come before it in a constructor.
     */
    public CountingInputStream(StreamOrigin origin) {
        super(requireOrigin(origin).stream);
    }

    /**
     * Throws IllegalStateException when the origin's own origin field is null, so construction
     * fails rather than wrapping a missing source.
     */
    private static Origin requireOrigin(StreamOrigin origin) {
        Origin source = origin.origin;
        if (source == null) throw new IllegalStateException("origin == null");
        return source;
    }

    public int read() throws IOException {
        try {
            final int result = in.read();
            // A single-byte read reports 1, or -1 at end of stream; e.g. a returned byte value of
            // 65 counts as 1, not 65.
            countBytes(result != -1 ? 1 : -1);
            return result;
        } catch (IOException e) {
            handleError(e);
        }
        return -1;
    }

    public int read(byte[] bts) throws IOException {
        try {
            int result = in.read(bts);
            // The raw result is passed on, so a 0 or a -1 reaches countBytes as it is.
            countBytes(result);
            return result;
        } catch (IOException e) {
            handleError(e);
        }
        return -1;
    }

    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        try {
            final int result = in.read(buffer, offset, length);
            countBytes(result);
            return result;
        } catch (IOException e) {
            handleError(e);
        }
        return -1;
    }

    public int available() throws IOException {
        // Reports 0 once closed or when there is no wrapped stream.
        if (in != null && !closed) {
            try {
                return in.available();
            } catch (IOException e) {
                handleError(e);
            }
        }
        return 0;
    }

    // Called after every read with the number of bytes read, or -1 at end of stream.
    public void countBytes(int count) {
    }

    public void close() throws IOException {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                handleError(e);
            } catch (Exception e) {
                // Other failures from close are wrapped in IOException so callers see a single
                // exception type.
                handleError(new IOException(e));
            }
        }
        // Reached only when closing did not throw, because handleError always rethrows.
        closed = true;
    }

    public final void handleError(IOException e) throws IOException {
        throw e;
    }

    public synchronized void mark(int readLimit) {
        if (in != null) {
            in.mark(readLimit);
        }
    }

    public boolean markSupported() {
        return in != null && in.markSupported();
    }

    public synchronized void reset() throws IOException {
        try {
            in.reset();
        } catch (IOException e) {
            handleError(e);
        }
    }

    public long skip(long length) throws IOException {
        try {
            return in.skip(length);
        } catch (IOException e) {
            handleError(e);
        }
        return 0;
    }
}
