/*
 * Immutable pair of a request token and a delay in milliseconds, built by the retry logic and
 * passed to schedule, with equality, hashing and text form over both fields.
 */
package app.ui3;

public final class ScheduledToken {
    public final long delayMs;
    public final long token;

    /**
     * Argument order is token, then delay: new ScheduledToken(7, 500) means token 7, posted after
     * 500 ms.
     */
    public ScheduledToken(long token, long delayMs) {
        this.token = token;
        this.delayMs = delayMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduledToken)) {
            return false;
        }
        ScheduledToken scheduledToken = (ScheduledToken) obj;
        if (this.token != scheduledToken.token) {
            return false;
        }
        return this.delayMs == scheduledToken.delayMs;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the token's hash plus the delay's hash, which keeps it consistent
        // with equals.
        return Long.hashCode(this.delayMs) + (Long.hashCode(this.token) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Scheduled(token=").append(this.token).append(", delayMs=");
        return builder.append(this.delayMs).append(")").toString();
    }
}
