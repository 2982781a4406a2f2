/*
 * Decodes a service type and untyped JSON authorization, using empty values when either is absent.
 */
package app.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class VoiceAuthorizationResponseDto(
    val serviceType: String = "",
    val authorization: JsonObject = JsonObject(emptyMap()),
)
