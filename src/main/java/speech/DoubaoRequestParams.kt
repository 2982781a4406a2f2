package speech

import kotlinx.serialization.Serializable

/**
 * The synthesis request's parameters: the text, an optional model, the speaker and the audio
 * parameters (encoded as req_params by DoubaoRequestParamsSerializer).
 */
@Serializable(with = DoubaoRequestParamsSerializer::class)
internal data class DoubaoRequestParams(
    val text: String,
    val model: String?,
    val speaker: String,
    val audioParams: DoubaoAudioParams,
)
