package nordevex.value

import kotlinx.serialization.json.JsonElement

/** A feature's JSON value: an object, an array or null. */
class CandidateTextSizeContent(val value: JsonElement) : GBValue() {
    override fun equals(other: Any?): Boolean = other is CandidateTextSizeContent && other.value == value

    override fun hashCode(): Int = value.hashCode()
}
