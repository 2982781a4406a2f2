/*
 * Inclusive long range with a fixed step of 1 that can be iterated, compared by value and printed
 * as start..end. iterator hands start, end and step to a LongProgressionIterator, which walks the
 * values in order.
 */
package app.util.range;

import app.core.api.MappedMarker;

import java.util.Iterator;

public final class LongRange implements ClosedRange, Iterable, MappedMarker {
    public final long end;
    public final long start;
    public final long step = 1;

    public LongRange(long j, long j2) {
        this.start = j;
        // This moves end down to the last value reachable from start in whole steps, bringing each
        // remainder into [0, step) for negative inputs; with step 1 every remainder is 0, so
        // LongRange(3, 7) keeps end 7.
        if (j < j2) {
            long j3 = 1;
            long j4 = j2 % j3;
            if (j4 < 0) {
                j4 += j3;
            }
            long j5 = j % j3;
            if (j5 < 0) {
                j5 += j3;
            }
            long j6 = (j4 - j5) % j3;
            j2 -= j6 < 0 ? j6 + j3 : j6;
        }
        this.end = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            // As in IntRange, any two empty ranges are equal whatever their bounds.
            if (!isEmpty() || !((LongRange) obj).isEmpty()) {
                LongRange longRange = (LongRange) obj;
                if (this.start != longRange.start || this.end != longRange.end) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getEndInclusive() {
        return Long.valueOf(this.end);
    }

    @Override // app.util.range.ClosedRange
    public final Comparable getStart() {
        return Long.valueOf(this.start);
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long j = this.start;
        long j2 = this.end;
        // The upper and lower 32 bits of each bound are XORed, as Long.hashCode does, and then
        // combined as 31 * start + end.
        return (int) ((j2 ^ (j2 >>> 32)) + (31 * (j ^ (j >>> 32))));
    }

    @Override // app.util.range.ClosedRange
    public final boolean isEmpty() {
        return this.start > this.end;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new LongProgressionIterator(this.start, this.end, this.step);
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
