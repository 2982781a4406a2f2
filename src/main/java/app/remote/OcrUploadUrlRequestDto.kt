/*
 * Serializable description of a file for an OCR upload URL; with no defaults, every field must be
 * supplied.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.OcrUploadUrlRequestDto")
data class OcrUploadUrlRequestDto(
    val fileName: String,
    val contentType: String,
    val fileSize: Long
)
