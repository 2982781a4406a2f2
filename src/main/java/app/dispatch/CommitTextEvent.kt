/*
 * A ChoiceAction that carries text to commit plus the KeyType that produced it, with equality and
 * hashing over both fields. The one-argument constructor tags the source as KeyType.OTHER.
 */
package app.dispatch

class CommitTextEvent(
    val text: String,
    val source: KeyType
) : ChoiceAction {
    constructor(text: String) : this(text, KeyType.OTHER)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommitTextEvent) return false

        if (text != other.text) return false
        if (source != other.source) return false

        return true
    }

    /**
     * The hash combines text, then source, with multiplier 31, matching the fields that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "CommitText(text=$text, source=$source)"
    }
}
