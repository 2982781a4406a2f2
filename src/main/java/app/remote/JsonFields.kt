package app.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Extra server keys are ignored. Null or invalid values for non-nullable fields fall back to
 * defaults. Null properties are omitted when encoding.
 */
internal val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
    coerceInputValues = true
    isLenient = true
}

/**
 * Example: 12.50 gives "¥12.5", and 100.0 gives "¥100", not "¥1E+2".
 */
internal fun Double.formatYuan(): String = "¥" + toBigDecimal().stripTrailingZeros().toPlainString()

// Strings and any non-null primitive count; JSON null does not.
internal fun JsonObject?.getStringField(field: String): String? =
    (this?.get(field) as? JsonPrimitive)
        ?.takeIf { it.isString || it.contentOrNull != null }
        ?.content
        ?.trim()
        ?.takeIf { it.isNotEmpty() }

// A matching entry in "items" decides the result; otherwise the top-level field is used.
internal fun JsonObject?.findItemValue(code: String): String? {
    val item = ((this?.get("items") as? JsonArray)?.mapNotNull { it as? JsonObject })
        ?.firstOrNull { it.getStringField("code") == code }
    // If a matching item exists, its blank or missing value yields null, with no fallback to the
    // top-level field.
    return if (item != null) item.getStringField("value") else getStringField(code)
}
