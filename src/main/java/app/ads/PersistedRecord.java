/*
 * An immutable value holding epochDay, dailyCount and lastShowMillis, with equality, hash and
 * string form built over all three fields.
 */
package app.ads;

public final class PersistedRecord {
    public final long epochDay;
    public final int dailyCount;
    public final long lastShowMillis;

    /**
     * dailyCount comes first here, unlike the field and toString order. Callers passing values by
     * position must not swap it with epochDay.
     */
    public PersistedRecord(int dailyCount, long epochDay, long lastShowMillis) {
        super();
        this.epochDay = epochDay;
        this.dailyCount = dailyCount;
        this.lastShowMillis = lastShowMillis;
        return;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PersistedRecord)) {
            return false;
        }
        if (this.epochDay != ((PersistedRecord) other).epochDay) {
            return false;
        }
        if (this.dailyCount != ((PersistedRecord) other).dailyCount) {
            return false;
        }
        return this.lastShowMillis == ((PersistedRecord) other).lastShowMillis;
    }

    @Override
    public final int hashCode() {
        // For epochDay 5, dailyCount 2 and lastShowMillis 0, the hash is (5*31+2)*31+0 = 4867.
        return (((Long.hashCode(this.epochDay) * 31) + this.dailyCount) * 31) + Long.hashCode(this.lastShowMillis);
    }

    @Override
    public final String toString() {
        return "PersistedRecord(epochDay=" + this.epochDay + ", dailyCount=" + this.dailyCount + ", lastShowMillis=" + this.lastShowMillis + ")";
    }
}
