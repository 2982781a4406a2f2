/*
 * Immutable nine-key choice with an id, display text, kind, the number of digits it consumes and a
 * hasNext flag. The constructor ties the digit count to the kind, and equals and hashCode compare
 * all five fields.
 */
package com.jalvivel.contracts;

import java.util.Objects;

public final class NineKeyChoice {
    private final String id;
    private final String text;
    private final NineKeyChoiceKind kind;
    private final int consumedDigitCount;
    private final boolean hasNext;

    public NineKeyChoice(String id, String text, NineKeyChoiceKind kind,
                         int consumedDigitCount, boolean hasNext) {
        this.id = requireNonEmpty(id, "id");
        this.text = requireNonEmpty(text, "text");
        this.kind = Objects.requireNonNull(kind, "kind");
        // A BOUNDARY must consume exactly 0 digits, while EXACT_SYLLABLE and LETTER_BRANCH must
        // consume at least 1. So a BOUNDARY with 1 and a LETTER_BRANCH with 0 both throw. No upper
        // bound is checked here.
        if (kind == NineKeyChoiceKind.BOUNDARY) {
            if (consumedDigitCount != 0) {
                throw new IllegalArgumentException("boundary must not consume digits");
            }
        } else if (consumedDigitCount < 1) {
            throw new IllegalArgumentException("choice must consume at least one digit");
        }
        this.consumedDigitCount = consumedDigitCount;
        this.hasNext = hasNext;
    }

    public String getId() { return id; }

    public String getText() { return text; }

    public NineKeyChoiceKind getKind() { return kind; }

    public int getConsumedDigitCount() { return consumedDigitCount; }

    public boolean hasNext() { return hasNext; }

    private static String requireNonEmpty(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NineKeyChoice)) return false;
        NineKeyChoice that = (NineKeyChoice) other;
        return id.equals(that.id)
                && text.equals(that.text)
                && kind == that.kind
                && consumedDigitCount == that.consumedDigitCount
                && hasNext == that.hasNext;
    }

    @Override public int hashCode() {
        return Objects.hash(id, text, kind, consumedDigitCount, hasNext);
    }

    /**
     * The id and hasNext are left out, so two unequal choices can print the same.
     */
    @Override public String toString() {
        return "NineKeyChoice{" + kind + ", " + text + ", digits=" + consumedDigitCount + "}";
    }
}
