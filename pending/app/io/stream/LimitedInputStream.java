/*
 * Caps the bytes that can be read or skipped at the length given by its StreamOrigin, and counts
 * consumed bytes through the countBytes hook. Once count reaches the limit, reads return -1 and
 * available returns 0; a negative limit turns the cap off. mark and reset save and restore the
 * count together with the stream position.
 */
package app.io.stream;

import app.util2.SingletonInstance;

import java.io.IOException;

public final class LimitedInputStream extends CountingInputStream {
    public final SingletonInstance source;
    public final boolean closeOnEnd;
    public static final int ZERO = 0;
    public long count = 0;
    public long markedCount;
    public final long limit;

    public LimitedInputStream(StreamOrigin streamOrigin) {
        super(streamOrigin);
        this.limit = streamOrigin.length;
        this.closeOnEnd = streamOrigin.closeOnEnd;
        this.source = streamOrigin.source;
    }

    // A negative limit means the stream is unbounded.
    public final boolean isLimitReached() {
        return limit >= 0 && getCount() >= limit;
    }

    @Override
    public int read() throws IOException {
        if (isLimitReached()) {
            getCount();
            return -1;
        }
        return super.read();
    }

    @Override
    public int read(byte[] bts) throws IOException {
        // Delegates to the three-argument read so the request is clamped to the remaining
        // allowance.
        return read(bts, 0, bts.length);
    }

    @Override
    public int read(byte[] bts, int offset, int length) throws IOException {
        if (isLimitReached()) {
            getCount();
            return -1;
        }
        if (limit >= 0) {
            // Clamps the request to what remains: with limit 10, count 7 and length 8, at most 3
            // bytes are asked for.
            length = (int) Math.min(length, limit - getCount());
        }
        return super.read(bts, offset, length);
    }

    @Override
    public int available() throws IOException {
        if (isLimitReached()) {
            getCount();
            return 0;
        }

        return in.available();
    }

    @Override
    public synchronized void countBytes(int bytes) {
        // -1 signals end of stream and is not added, so the count never drops.
        if (bytes != -1)
            count += bytes;
        super.countBytes(bytes);
    }

    @Override
    public void close() throws IOException {
        // Without closeOnEnd the wrapped stream stays open and closed remains false.
        if (closeOnEnd) {
            super.close();
        }
    }

    public final synchronized long getCount() {
        return count;
    }

    @Override
    public synchronized void mark(int readLimit) {
        in.mark(readLimit);
        // Saves the count so reset can restore it: mark at count 4, read 5 bytes to reach 9, and
        // reset sets it back to 4.
        markedCount = count;
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        count = markedCount;
    }

    @Override
    public synchronized long skip(long length) throws IOException {
        if (limit >= 0) {
            length = Math.min(length, limit - getCount());
        }
        long result = super.skip(length);
        // Added here because the base skip does not call countBytes.
        count += result;
        return result;
    }

    @Override
    public String toString() {
        return in.toString();
    }
}
