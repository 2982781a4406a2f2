/*
 * A voice configuration state that carries the available speech speakers.
 */
package app.ui3

data class TransientUnavailable(val speakers: List<speech.SpeechSpeaker>) : VoiceConfigState {

}
