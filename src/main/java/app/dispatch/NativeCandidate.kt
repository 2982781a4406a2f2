/*
 * Candidate whose identity includes nativeIndex, so "a" at index 0 and "a" at index 1 are unequal.
 */
package app.dispatch

class NativeCandidate(
    text: String,
    nativeIndex: Int,
    label: String,
) : Candidate {
    override val text: String = text

    val nativeIndex: Int = nativeIndex

    override val label: String = label

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeCandidate) return false
        if (text != other.text) return false
        if (nativeIndex != other.nativeIndex) return false
        if (label != other.label) return false
        return true
    }

    /**
     * Folds the fields with multiplier 31, matching equals. For example, text hash h, index 2 and
     * label hash g give 31*(31*h+2)+g.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + nativeIndex
        result = 31 * result + label.hashCode()
        return result
    }

    /**
     * The output lists all three fields and is prefixed "Native" to set it apart from
     * LocalCandidate.
     */
    override fun toString(): String =
        "Native(text=" + text + ", nativeIndex=" + nativeIndex + ", label=" + label + ")"
}
