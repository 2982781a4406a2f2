/*
 * Result of a commit call, holding the committed text, where an empty string stands for nothing
 * committed. Equality and hashing use the text alone.
 */
package com.jalvivel.contracts;

import java.util.Objects;

public final class CommitResult {
    private final String text;

    public CommitResult(String text) {
        this.text = Objects.requireNonNull(text, "text");
    }

    public String getText() { return text; }
    public boolean isCommitted() { return !text.isEmpty(); }

    @Override public boolean equals(Object other) {
        return other instanceof CommitResult && text.equals(((CommitResult) other).text);
    }

    @Override public int hashCode() { return text.hashCode(); }
}
