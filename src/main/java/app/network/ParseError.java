package app.network;

import kotlinx.serialization.SerializationException;

/**
 * ApiResult variant that wraps a kotlinx SerializationException, raised when a response cannot be
 * decoded. Equality, hashing and text all come from the wrapped exception.
 */
public final class ParseError implements ApiResult {

    public final SerializationException throwable;

    public ParseError(SerializationException serializationException) {
        this.throwable = serializationException;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Throwable does not override equals, so unless the exception type does, two results are
        // equal only when they wrap the same exception object.
        return (obj instanceof ParseError) && this.throwable.equals(((ParseError) obj).throwable);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.throwable.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ParseError(throwable=" + this.throwable + ")";
    }
}
