/*
 * An immutable pair of packed colour values, background and text, compared by value over both
 * fields.
 */
package app.keyboard.ui;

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
        if (this.background != candidateColors.background) {
            return false;
        }
        return this.text == candidateColors.text;
    }

    @Override
    public final int hashCode() {
        // Multiplies by 31 and adds, so pairs that are equal under equals always hash alike.
        return (Long.hashCode(this.background) * 31) + Long.hashCode(this.text);
    }

    @Override
    public final String toString() {
        // Prints both values in hex under the label PrimaryCandidateColors rather than the class
        // name, so search logs for that label.
        return "PrimaryCandidateColors(background=" + Long.toHexString(this.background) + ", text=" + Long.toHexString(this.text) + ")";
    }
}
