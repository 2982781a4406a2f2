package voice

import app.speech.AliyunNuiCredentials

/** A short-lived credential for one speech-recognition service, as the backend hands it out. */
data class VoiceCredential(
    val provider: VoiceProvider,
    val nuiToken: AliyunNuiCredentials? = null,
    val expiresAt: Long,
    val values: Map<String, String> = emptyMap(),
) {
    override fun toString(): String = "VoiceCredential(provider=$provider, expiresAt=$expiresAt)"
}
