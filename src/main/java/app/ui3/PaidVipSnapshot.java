/*
 * Value holder for a VIP level and an expiry time, compared by both fields.
 */
package app.ui3;

public final class PaidVipSnapshot {
    public final int level;
    public final long expiresAt;
    public PaidVipSnapshot(int i, long j) {

        this.level = i;

        this.expiresAt = j;

    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaidVipSnapshot)) {
            return false;
        }
        PaidVipSnapshot paidVipSnapshot = (PaidVipSnapshot) obj;
        return level == paidVipSnapshot.level && expiresAt == paidVipSnapshot.expiresAt;
    }

    public final int hashCode() {
        // The hash is the level hash times 31 plus the expiry hash. It uses the same two fields as
        // equals, so equal snapshots share a hash.
        return Long.hashCode(expiresAt) + (Integer.hashCode(level) * 31);
    }

    public final String toString() {
        return "PaidVipSnapshot(level=" + level + ", expiresAt=" + expiresAt + ")";
    }
}
