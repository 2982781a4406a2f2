/*
 * Immutable slice of a candidate list, with its starting offset and a flag saying whether more
 * items follow.
 */
package com.jalvivel.contracts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CandidatePage {
    public static final int MAX_PAGE_SIZE = 100;

    private final int offset;
    private final List<Candidate> candidates;
    private final boolean hasMore;

    /**
     * An empty list is accepted, but more than 100 items or a negative offset throws.
     */
    public CandidatePage(int offset, List<Candidate> candidates, boolean hasMore) {
        if (offset < 0) {
            throw new IllegalArgumentException("offset must be non-negative");
        }
        Objects.requireNonNull(candidates, "candidates");
        if (candidates.size() > MAX_PAGE_SIZE) {
            throw new IllegalArgumentException("candidate page exceeds " + MAX_PAGE_SIZE + " items");
        }
        this.offset = offset;
        // Copying before wrapping detaches the page from the caller's list, including a subList
        // view of a live session list.
        this.candidates = Collections.unmodifiableList(new ArrayList<>(candidates));
        this.hasMore = hasMore;
    }

    public int getOffset() { return offset; }
    public List<Candidate> getCandidates() { return candidates; }
    public boolean hasMore() { return hasMore; }
}
