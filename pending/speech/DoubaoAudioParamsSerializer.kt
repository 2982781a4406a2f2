/*
 * Serializable audio parameters whose two rate fields map to snake_case JSON keys sample_rate and
 * speech_rate.
 */
package speech

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.speech.DoubaoAudioParams")
data class DoubaoAudioParams(
    val format: String,
    @SerialName("sample_rate")
    val sampleRate: Int,
    @SerialName("speech_rate")
    val speechRate: Int
)
