/*
 * Pairs a speech speaker's id with its name.
 */
package app.settings.backup

internal data class SpeechSpeakerOption(
    val id: String,
    val name: String,
)
