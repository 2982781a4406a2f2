/*
 * Shared builder options that skip unknown keys, parse leniently and encode defaults.
 */
package data.features

import kotlinx.serialization.json.JsonBuilder

internal object JsonSettings {
    val DEFAULT: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }
}
