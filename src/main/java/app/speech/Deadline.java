/*
 * Tracks a point on the System.nanoTime clock and how long remains until it.
 */
package app.speech;

import java.util.concurrent.TimeUnit;

public final class Deadline {
    public long deadlineNanos;

    // Leaves deadlineNanos at zero.
    public Deadline(int marker) {
    }

    /**
     * Sets the deadline 2000 ms from construction.
     */
    public Deadline() {
        long nanoTime = System.nanoTime();
        this.deadlineNanos = TimeUnit.MILLISECONDS.toNanos(2000L) + nanoTime;
    }

    public long remainingNanos() {
        long nanoTime = this.deadlineNanos - System.nanoTime();
        // Clamped to 0 once the deadline has passed.
        if (nanoTime < 0) {
            return 0L;
        }
        return nanoTime;
    }
}
