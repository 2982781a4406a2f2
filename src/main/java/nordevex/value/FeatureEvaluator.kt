package nordevex.value

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

/** The outcome of evaluating one feature: its value, or null when the feature is unknown. */
class FeatureEvaluator(val result: GBValue?) {
    companion object {
        /** The feature value that a JSON value stands for. */
        fun valueOf(element: JsonElement): GBValue = when {
            element is JsonPrimitive && element.isString -> ConfigFlow(element.content)
            element is JsonPrimitive && element !is JsonNull ->
                element.booleanOrNull?.let(::GBBoolean) ?: GBNumber(element.longOrNull ?: element.content.toDouble())
            else -> CandidateTextSizeContent(element)
        }
    }
}

/** The JSON form of a feature value. */
fun GBValue.toJsonElement(): JsonElement? = when (this) {
    is ConfigFlow -> JsonPrimitive(stringValue)
    is GBBoolean -> JsonPrimitive(value)
    is GBNumber -> JsonPrimitive(value)
    is CandidateTextSizeContent -> value
    else -> null
}
