/*
 * Inclusive int range built on IntProgression's first, last and step, with value equality under
 * which every empty range equals every other.
 */
package app.util.range;

public final class IntRange extends IntProgression implements ClosedRange {
    /**
     * 1..0 has first greater than last, so isEmpty is true.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    /**
     * Only the bounds are checked, so a step other than 1 does not exclude the values between
     * them.
     */
    public final boolean contains(int i) {
        return this.first <= i && i <= this.last;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds; otherwise first and last must both
            // match, and step is not compared.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                if (this.first != intRange.first || this.last != intRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getEndInclusive() {
        return Integer.valueOf(this.last);
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getStart() {
        return Integer.valueOf(this.first);
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // All empty ranges share -1, which keeps hashing consistent with equals; 2..5 hashes to 2
        // * 31 + 5 = 67.
        return (this.first * 31) + this.last;
    }

    @Override // app.util.range.ClosedRange
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
