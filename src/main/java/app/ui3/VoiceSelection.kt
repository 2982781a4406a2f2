package app.ui3

/**
 * A voice id paired with whether cloud speech consent was accepted.
 */
data class VoiceSelection(
    val voiceId: String,
    val cloudConsentAccepted: Boolean
) {
    /**
     * Logs show this value under the name SpeechSelectionRepair.
     */
    override fun toString(): String =
        "SpeechSelectionRepair(voiceId=$voiceId, cloudConsentAccepted=$cloudConsentAccepted)"
}
