package app.keyboard.ui;

import androidx.compose.ui.graphics.Color;

/**
 * Background and text colors as packed Color longs. Equality and hash are by value, so two
 * instances with the same colors act as the same key.
 */
public final class CandidateColors {
    public final long background;

    public final long text;

    public CandidateColors(long background, long text) {
        this.background = background;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CandidateColors)) {
            return false;
        }
        CandidateColors candidateColors = (CandidateColors) other;
        if (!Color.equals_impl0(this.background, candidateColors.background)) {
            return false;
        }
        return Color.equals_impl0(this.text, candidateColors.text);
    }

    @Override
    public final int hashCode() {
        return (Color.hashCode_impl(this.background) * 31) + Color.hashCode_impl(this.text);
    }

    @Override
    public final String toString() {
        // The output uses the name PrimaryCandidateColors.
        return androidx.compose.ui.layout.a_2.q("PrimaryCandidateColors(background=", Color.toString_impl(this.background), ", text=", Color.toString_impl(this.text), ")");
    }
}
