/*
 * Serializable upload-address response in which absent keys fall back to empty strings or an empty
 * header map.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class OcrUploadUrlResponseDto(
    val uploadUrl: String = "",
    val imageUrl: String = "",
    val uploadHeaders: Map<String, String> = emptyMap(),
    val expiresAt: String = "",
)
