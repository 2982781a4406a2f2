/*
 * Holds the length limit, source and close flag that LimitedInputStream copies when it is
 * constructed.
 */
package app.io.stream;

import app.util2.SingletonInstance;
import iosupport.OriginBuilder;

public final class StreamOrigin extends OriginBuilder {
    public long length;
    public SingletonInstance source;
    public boolean closeOnEnd;

    public StreamOrigin(int bufferSize) {
        super(bufferSize);
    }
}
