/*
 * One recognized handwriting string, compared and hashed by its text.
 */
package com.jalvivel.contracts;

import java.util.Objects;

public final class HandwritingCandidate {
    private final String text;

    public HandwritingCandidate(String text) {
        this.text = Objects.requireNonNull(text, "text");
        // A string of length one or more always has at least one code point, so this check amounts
        // to rejecting the empty string.
        if (text.codePointCount(0, text.length()) < 1) {
            throw new IllegalArgumentException("candidate must not be empty");
        }
    }

    public String getText() { return text; }

    @Override public boolean equals(Object other) {
        return other instanceof HandwritingCandidate && text.equals(((HandwritingCandidate) other).text);
    }

    @Override public int hashCode() { return text.hashCode(); }
}
