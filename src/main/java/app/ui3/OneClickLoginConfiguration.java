/*
 * Value object pairing a generation number with a claimed flag. Two instances are equal only when
 * both fields match, and hashCode combines the same two fields as 31 times the generation hash
 * plus the flag hash.
 */
package app.ui3;

public final class OneClickLoginConfiguration {
    public final long generation;
    public final boolean claimed;

    public OneClickLoginConfiguration(long generation, boolean claimed) {
        this.generation = generation;
        this.claimed = claimed;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OneClickLoginConfiguration) || this.generation != ((OneClickLoginConfiguration) other).generation || this.claimed != ((OneClickLoginConfiguration) other).claimed) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return (Long.hashCode(this.generation) * 31) + Boolean.hashCode(this.claimed);
    }

    public final String toString() {
        // Prints under the label ActiveOneClickLoginConfiguration rather than the class name.
        return "ActiveOneClickLoginConfiguration(generation=" + this.generation + ", claimed=" + this.claimed + ")";
    }
}
