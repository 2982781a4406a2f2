/*
 * Immutable recognition result pairing required candidate text with an optional score; the score
 * may be null, and toString then prints the text alone, otherwise the text followed by the score
 * in parentheses.
 */
package com.jalvivel.digitalink.offline;

import java.util.Objects;

public final class DigitalInkCandidate {
    private final String text;
    private final Float score;

    public DigitalInkCandidate(String text, Float score) {
        this.text = Objects.requireNonNull(text, "text");
        this.score = score;
    }

    public Float getScore() {
        return score;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        if (score == null) {
            return text;
        }
        return text + " (" + score + ")";
    }
}
