/*
 * Voice option entry; every field has a default, so absent keys decode to empty or zero.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class VoiceOptionResponseDto(
    val voiceName: String = "",
    val voiceCode: String = "",
    val extension: String = "",
    val sortOrder: Int = 0,
)
