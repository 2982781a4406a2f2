/*
 * Records the generation number of a request that became ready; equality and hash depend only on
 * that number.
 */
package app.ads;

public final class RequestReady implements RequestEvent {
    public final int generation;
    public RequestReady(int i) {
        this.generation = i;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RequestReady) {
            return this.generation == ((RequestReady) obj).generation;
        }
        return false;
    }
    @Override
    public final int hashCode() {
        // Hashing uses only generation, matching equals.
        return Integer.hashCode(this.generation);
    }
    @Override
    public final String toString() {
        // The prefix names the generation field, and androidx.compose.foundation.b.r appends the
        // number and closing parenthesis.
        StringBuilder builder = new StringBuilder("RequestReady(generation=");
        return androidx.compose.foundation.b.r(this.generation, builder, ")");
    }
}
