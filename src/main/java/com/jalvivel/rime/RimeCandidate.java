/*
 * Immutable candidate value holding display text, a comment string and an index, where text and
 * comment must be non-null.
 */
package com.jalvivel.rime;

import java.util.Objects;

public final class RimeCandidate {
    private final String text;
    private final String comment;
    private final int index;

    public RimeCandidate(String text, String comment, int index) {
        Objects.requireNonNull(text, "text");
        this.text = text;
        Objects.requireNonNull(comment, "comment");
        this.comment = comment;
        // The index is stored as given, with no range check.
        this.index = index;
    }

    public String getText() { return text; }
    public String getComment() { return comment; }
    public int getIndex() { return index; }
}
