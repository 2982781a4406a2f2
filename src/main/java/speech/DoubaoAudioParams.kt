/*
 * Serializable audio settings; format and sample rate have defaults, while speech rate must be
 * supplied.
 */
package speech

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DoubaoAudioParams(
    val format: String = "pcm",
    @SerialName("sample_rate")
    val sampleRate: Int = 24000,
    @SerialName("speech_rate")
    val speechRate: Int,
)
