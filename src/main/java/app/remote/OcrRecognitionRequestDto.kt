/*
 * Request body holding a required image URL string; its serial name is set explicitly.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.OcrRecognitionRequestDto")
data class OcrRecognitionRequestDto(
    val imageUrl: String,
)
