package app.speech

/** How the start of a voice session ended: started, busy with another session, failed, or no vendor available. */
sealed interface AudioState

object StartedResult : AudioState {
    override fun toString(): String = "Started"
}

object VoiceStartBusy : AudioState {
    override fun toString(): String = "Busy"
}
