/*
 * Serializable recognition result holding full text and separate lines, both empty when absent
 * from input.
 */
package app.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.remote.OcrRecognitionResponseDto")
internal data class OcrRecognitionResponseDto(
    val fullText: String = "",
    val lines: List<String> = emptyList(),
)
