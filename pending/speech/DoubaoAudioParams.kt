package speech

import kotlinx.serialization.Serializable

/**
 * The format defaults to "pcm" and the sample rate to 24000; speechRate has no default.
 */
@Serializable(with = DoubaoAudioParamsSerializer::class)
data class DoubaoAudioParams(
    val format: String = "pcm",
    val sampleRate: Int = 24000,
    val speechRate: Int,
)
