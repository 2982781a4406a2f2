/*
 * Carries one speech request: attempt id, text, rate and optional voice id.
 */
package speech

internal data class SpeechProviderUtterance(
    val attemptId: String,
    val text: String,
    val rate: Float,
    val voiceId: String?,
)
