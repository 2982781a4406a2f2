/*
 * Response carrying a service type and an untyped JSON authorization object, both empty when the
 * keys are absent.
 */
package app.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class VoiceAuthorizationResponseDto(
    val serviceType: String = "",
    @JvmField val authorization: JsonObject = JsonObject(emptyMap()),
)
