/*
 * Closed float range that stores both bounds as given, with value equality, hashing and a
 * start..end string; nothing is clamped or swapped.
 */
package app.util.range;

public final class FloatRange implements ClosedFloatingPointRange {
    public final float end;
    public final float start;

    public FloatRange(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public final boolean lessThanOrEquals(Comparable a, Comparable b) {
        // Both arguments must be Number instances; anything else fails this cast with a
        // ClassCastException.
        return ((Number) a).floatValue() <= ((Number) b).floatValue();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof FloatRange) {
            // As in the other ranges, all empty ranges equal each other.
            if (!isEmpty() || !((FloatRange) obj).isEmpty()) {
                FloatRange floatRange = (FloatRange) obj;
                if (this.start != floatRange.start || this.end != floatRange.end) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getEndInclusive() {
        return Float.valueOf(this.end);
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getStart() {
        return Float.valueOf(this.start);
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return Float.hashCode(this.end) + (Float.hashCode(this.start) * 31);
    }

    @Override // app.util.range.ClosedRange
    public final boolean isEmpty() {
        // It is written as !(start <= end) so that a NaN bound, for which every comparison is
        // false, makes the range empty.
        return !(this.start <= this.end);
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
