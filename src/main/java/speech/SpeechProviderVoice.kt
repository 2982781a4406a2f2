/*
 * Pairs a speech provider voice id with its name.
 */
package speech

internal data class SpeechProviderVoice(
    val id: String,
    val name: String,
)
