/*
 * Candidate equal only to another LocalCandidate with the same text, so it never equals a
 * NativeCandidate.
 */
package app.dispatch

class LocalCandidate(
    text: String,
) : Candidate {
    override val text: String = text

    /**
     * The label is always empty, so equality and hash in practice depend on text alone.
     */
    override val label: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalCandidate) return false
        if (text != other.text) return false
        if (label != other.label) return false
        return true
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + label.hashCode()
        return result
    }

    override fun toString(): String = "Local(text=" + text + ", label=" + label + ")"
}
