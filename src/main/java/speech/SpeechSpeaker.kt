/*
 * Immutable value pairing a speaker id with its name.
 */
package speech

data class SpeechSpeaker(
    val id: String,
    val name: String,
)
