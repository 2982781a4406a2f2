/*
 * Describes a voice by id, ManagerId provider, provider-side voice id and name.
 */
package speech

data class SpeechVoice(
    val id: String,
    val provider: ManagerId,
    val providerVoiceId: String,
    val name: String
)
