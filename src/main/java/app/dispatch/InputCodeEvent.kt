/*
 * A ChoiceAction for one key input, made of a numeric code, its label and the KeyType source. It
 * is equal to another event only when all three fields are equal, and the hash folds them in that
 * same order with multiplier 31.
 */
package app.dispatch

class InputCodeEvent(
    val code: Int,
    val label: String,
    val source: KeyType
) : ChoiceAction {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputCodeEvent) return false

        if (code != other.code) return false
        if (label != other.label) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "InputCode(code=$code, label=$label, source=$source)"
    }
}
