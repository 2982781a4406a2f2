/*
 * Long counterpart of the int iterator: yields start, start plus step and so on, up to and
 * including end, counting down when step is not positive.
 */
package app.util.range;

import app.ime.util2.LongIterator;

import java.util.NoSuchElementException;

public final class LongProgressionIterator extends LongIterator {
    public final long step;
    public final long end;
    public boolean hasMore;
    public long next;

    public LongProgressionIterator(long j, long j2, long j3) {
        this.step = j3;
        this.end = j2;
        boolean z = false;
        if (j3 > 0 ? j <= j2 : j >= j2) {
            z = true;
        }
        this.hasMore = z;
        // An empty progression parks next at end with hasMore false, so the first nextLong call
        // throws.
        this.next = z ? j : j2;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override // app.ime.util2.LongIterator
    public final long nextLong() {
        long j = this.next;
        // nextLong returns end once, then throws NoSuchElementException on any further call.
        if (j == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            this.hasMore = false;
        } else {
            this.next = this.step + j;
        }
        return j;
    }
}
