/*
 * Immutable pair of an ink version and a delay in milliseconds. Two instances are equal only when
 * both numbers match, and the hash mixes both.
 */
package app.dispatch;

public final class HandwritingStrokeSchedule {
  public final long inkVersion;
  public final long delayMillis;

  public HandwritingStrokeSchedule(long inkVersion, long delayMillis) {
    this.inkVersion = inkVersion;
    this.delayMillis = delayMillis;
  }

  public final boolean equals(Object other) {
    if (other instanceof HandwritingStrokeSchedule) {
      HandwritingStrokeSchedule schedule = (HandwritingStrokeSchedule) other;
      return this.inkVersion == schedule.inkVersion && this.delayMillis == schedule.delayMillis;
    }
    return false;
  }

  public final int hashCode() {
    // Example: inkVersion 2 and delayMillis 100 hash to 100 + 2 * 31 = 162, since small
    // non-negative longs hash to themselves.
    return Long.hashCode(this.delayMillis) + (Long.hashCode(this.inkVersion) * 31);
  }

  public final String toString() {
    // Prints both fields by name, in declaration order.
    StringBuilder builder = new StringBuilder("HandwritingStrokeSchedule(inkVersion=");
    builder.append(this.inkVersion);
    builder.append(", delayMillis=");
    builder.append(this.delayMillis);
    builder.append(')');
    return builder.toString();
  }
}
