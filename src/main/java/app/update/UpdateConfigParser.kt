package app.update

import kotlinx.serialization.json.Json

/**
 * Parses the IME_UPDATE_CONFIG value of the remote config into an UpdateConfig.
 */
object UpdateConfigParser {
    private val json = Json { ignoreUnknownKeys = true }

    fun parse(raw: String): UpdateConfig = json.decodeFromString(UpdateConfig.serializer(), raw)
}
