/*
 * TtsConfig holding an API key and speakers; toString prints a placeholder instead of the key.
 */
package speech

data class VolcengineTtsConfiguration(
    val apiKey: String,
    val speakers: List<SpeechSpeaker>
) : TtsConfig {
    override fun toString(): String = "VolcengineTtsConfiguration(apiKey=<redacted>, speakers=$speakers)"
}
