/*
 * Holds the voice service's credentials, endpoint and speakers; toString hides appId, apiKey and
 * websocketUrl so logging the object does not print them.
 */
package app.ui3

data class VoiceServiceConfig(
    val apiKey: String,
    val expiresAtEpochMillis: Long,
    val speakers: List<speech.SpeechSpeaker>,
    val provider: VoiceProvider,
    val appId: String,
    val websocketUrl: String,
) {
    override fun toString(): String {
        return "VoiceReadingServiceConfig(" +
            "provider=$provider, " +
            "appId=<redacted>, " +
            "apiKey=<redacted>, " +
            "websocketUrl=<redacted>, " +
            "expiresAtEpochMillis=$expiresAtEpochMillis, " +
            "speakers=$speakers)"
    }
}
