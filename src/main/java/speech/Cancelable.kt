package speech

/** A cloud TTS connection attempt that a session starts once. */
interface Cancelable {
    fun connect(job: CompletionListener)
}
