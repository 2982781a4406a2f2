/*
 * Pairs four Integers with two ArrayValues in positions first through sixth, and prints them under
 * the short labels a to f.
 */
package model.tuples;

import base.ArrayValue;

import java.util.Arrays;

/**
 * Holds six values, compared and hashed field by field.
 */
public final class Sextuple {
    public final Integer first, second;
    public final ArrayValue third, fourth;
    public final Integer fifth, sixth;

    public Sextuple(Integer first, Integer second, ArrayValue third, ArrayValue fourth, Integer fifth, Integer sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public boolean equals(Object other) {
        // No field may be null, because equals and hashCode call methods on each one and would
        // throw NullPointerException.
        if (this == other) return true;
        if (!(other instanceof Sextuple)) return false;
        Sextuple g = (Sextuple) other;
        return first.equals(g.first) &&
               second.equals(g.second) &&
               third.equals(g.third) &&
               fourth.equals(g.fourth) &&
               fifth.equals(g.fifth) &&
               sixth.equals(g.sixth);
    }

    /**
     * Uses the usual 31-multiplier fold. The ArrayValues contribute Arrays.hashCode of their
     * storage, so their contents, not their identities, decide the hash.
     */
    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + Arrays.hashCode(third.storage);
        result = 31 * result + Arrays.hashCode(fourth.storage);
        result = 31 * result + fifth.hashCode();
        result = 31 * result + sixth.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Sextuple(a=" + first + ", b=" + second + ", c=" + third + ", d=" + fourth + ", e=" + fifth + ", f=" + sixth + ")";
    }
}
