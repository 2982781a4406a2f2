/*
 * Iterates ints from a start to an inclusive end in fixed steps, counting up for a positive step
 * and down otherwise.
 */
package app.util.range;

import app.ime.util2.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int next;

    public IntProgressionIterator(int i, int i2, int i3) {
        this.step = i3;
        this.end = i2;
        boolean z = false;
        // The progression is empty when the start is already past the end in the step's direction,
        // so (3, 1, 1) gives no values and (1, 3, 1) gives 1, 2, 3.
        if (i3 > 0 ? i <= i2 : i >= i2) {
            z = true;
        }
        this.hasMore = z;
        this.next = z ? i : i2;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override // app.ime.util2.IntIterator
    public final int nextInt() {
        int i = this.next;
        // Only reaching end clears hasMore, so end must be reachable from the start in whole steps
        // for iteration to stop.
        if (i == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = this.step + i;
        }
        return i;
    }
}
