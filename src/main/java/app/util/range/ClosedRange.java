/*
 * Range contract: start and inclusive end as Comparables, plus an emptiness test.
 */
package app.util.range;

public interface ClosedRange {
    Comparable getEndInclusive();

    Comparable getStart();

    boolean isEmpty();
}
