/*
 * Voice reading response with a service type, an authorization kept as raw JSON, and voice
 * options, all empty by default.
 */
package app.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class VoiceReadingResponseDto(
    val serviceType: String = "",
    val authorization: JsonObject = JsonObject(emptyMap()),
    val voices: List<VoiceOptionResponseDto> = emptyList()
)
