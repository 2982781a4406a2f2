/*
 * Value object pairing a generation number with an active flag; equality and hashing use both
 * fields.
 */
package app.ui3;

public final class ConfigState {
    public final long generation;
    public final boolean active;

    public ConfigState(long generation, boolean active) {
        this.generation = generation;
        this.active = active;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigState) || this.generation != ((ConfigState) other).generation || this.active != ((ConfigState) other).active) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the fields as 31 times the generation hash plus the flag hash.
        return (Long.hashCode(this.generation) * 31) + Boolean.hashCode(this.active);
    }

    public final String toString() {
        // The text label is State rather than the class name, which matters when searching logs.
        return "State(generation=" + this.generation + ", active=" + this.active + ")";
    }
}
