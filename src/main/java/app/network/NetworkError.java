package app.network;

import java.io.IOException;

/**
 * ApiResult variant that wraps an IOException from the network layer. Equality, hashing and text
 * all come from the wrapped exception.
 */
public final class NetworkError implements ApiResult {

    public final IOException throwable;

    public NetworkError(IOException iOException) {
        this.throwable = iOException;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Throwable does not override equals, so unless the exception type does, two results are
        // equal only when they wrap the same exception object.
        return (obj instanceof NetworkError) && this.throwable.equals(((NetworkError) obj).throwable);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.throwable.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "NetworkError(throwable=" + this.throwable + ")";
    }
}
