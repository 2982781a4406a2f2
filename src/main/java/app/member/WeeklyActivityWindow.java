/*
 * Holds a start time and a deadline in milliseconds and reports a capped countdown inside that
 * window. Equality, hashing and text form cover both fields.
 */
package app.member;

public final class WeeklyActivityWindow {
    public final long startedAtMillis;
    public final long deadlineMillis;

    public WeeklyActivityWindow(long startedAtMillis, long deadlineMillis) {
        this.startedAtMillis = startedAtMillis;
        this.deadlineMillis = deadlineMillis;
    }

    // Whole seconds left until the deadline, rounded up and capped at 600; 0 outside the window.
    public final long remainingSeconds(long nowMillis) {
        // Start is inclusive and the deadline exclusive, so at nowMillis equal to deadlineMillis
        // the result is already 0. If startedAtMillis is not before deadlineMillis, every
        // nowMillis returns 0.
        if (nowMillis < this.startedAtMillis || nowMillis >= this.deadlineMillis) {
            return 0L;
        }
        // Adding 999 rounds up. For example, 1 ms left gives 1, 1000 ms gives 1, and 1001 ms gives
        // 2.
        long seconds = (this.deadlineMillis - nowMillis + 999) / 1000;
        // For example, 605 seconds left, which is ten minutes and five, is cut to 600.
        if (seconds > 600) {
            return 600L;
        }
        return seconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WeeklyActivityWindow)) {
            return false;
        }
        WeeklyActivityWindow window = (WeeklyActivityWindow) other;
        if (this.startedAtMillis != window.startedAtMillis) {
            return false;
        }
        return this.deadlineMillis == window.deadlineMillis;
    }

    @Override
    public final int hashCode() {
        // Combines both fields with the usual 31 multiplier, so values that are equal by equals
        // hash alike.
        int result = Long.hashCode(this.startedAtMillis) * 31;
        return Long.hashCode(this.deadlineMillis) + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("WeeklyActivityWindow(startedAtMillis=").append(this.startedAtMillis)
                .append(", deadlineMillis=");
        builder.append(this.deadlineMillis);
        builder.append(")");
        return builder.toString();
    }
}
