/*
 * Records the generation number of a request that finished; equality and hash depend only on that
 * number.
 */
package app.ads;

public final class RequestFinished implements RequestEvent {
    public final int generation;
    public RequestFinished(int i) {
        this.generation = i;
    }
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RequestFinished) {
            return this.generation == ((RequestFinished) obj).generation;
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
        // The text starts with RequestFinishedWithoutAd rather than the class name; the generation
        // and closing parenthesis are added by androidx.compose.foundation.b.r.
        StringBuilder builder = new StringBuilder("RequestFinishedWithoutAd(generation=");
        return androidx.compose.foundation.b.r(this.generation, builder, ")");
    }
}
