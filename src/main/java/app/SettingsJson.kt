package app

import app.config2.ConfigDefaults
import builtin.builtInSkins
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/** Reads the remote new-user defaults: a value of the wrong kind or out of range keeps the current one. */
object SettingsJson {
    val json = Json { ignoreUnknownKeys = true }

    val supportedSkinIds: Set<String> get() = builtInSkins().map { it.id }.toSet()

    val supportedVoiceLanguages: List<String> get() = ConfigDefaults.dialectPhrases.languages

    fun readString(obj: JsonObject, key: String, current: String): String =
        (obj[key] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: current

    fun readBoolean(obj: JsonObject, key: String, current: Boolean): Boolean =
        (obj[key] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull ?: current

    /** Colours come as 0xAARRGGBB longs, so a long is narrowed to its 32 bits. */
    fun readInt(obj: JsonObject, key: String, current: Int, range: IntRange?): Int {
        val primitive = (obj[key] as? JsonPrimitive)?.takeIf { !it.isString } ?: return current
        val value = primitive.intOrNull ?: primitive.longOrNull?.toInt() ?: return current
        return if (range == null || value in range) value else current
    }
}
