/*
 * Value pair of a character count and a commit count, compared and hashed on both fields.
 */
package app.ui3;

/**
 * Immutable commit output measurement.
 */
public final class CommitMeasurement {
    public final long commitCount;
    public final long characterCount;

    /**
     * Arguments take the character count first, the reverse of the field order, so swapped
     * arguments still compile.
     */
    public CommitMeasurement(long characterCount, long commitCount) {
        this.characterCount = characterCount;
        this.commitCount = commitCount;
    }

    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CommitMeasurement) || this.characterCount != ((CommitMeasurement) other).characterCount || this.commitCount != ((CommitMeasurement) other).commitCount) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the two counts as 31 times the character hash plus the commit hash, using the same
        // fields equals compares.
        return (Long.hashCode(this.characterCount) * 31) + Long.hashCode(this.commitCount);
    }

    public final String toString() {
        return "CommitMeasurement(characterCount=" + this.characterCount + ", commitCount=" + this.commitCount + ")";
    }
}
