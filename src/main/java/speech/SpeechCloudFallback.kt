/*
 * Value holder pairing a Long sequence number with a voice id string.
 */
package speech

data class SpeechCloudFallback(
    val sequence: Long,
    val voiceId: String
)
