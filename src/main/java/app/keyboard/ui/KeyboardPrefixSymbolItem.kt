/*
 * Wraps one prefix symbol, whose committed text is always the same as its displayed label, with
 * value equality.
 */
package app.keyboard.ui

class KeyboardPrefixSymbolItem(val label: String) {
    /**
     * Since commitText always equals label, including it in equals and hashCode never changes
     * their results.
     */
    public val commitText: String = label

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyboardPrefixSymbolItem) return false

        if (label != other.label) return false
        if (commitText != other.commitText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + commitText.hashCode()
        return result
    }

    override fun toString(): String {
        return "KeyboardPrefixSymbolItem(label=$label, commitText=$commitText)"
    }
}
