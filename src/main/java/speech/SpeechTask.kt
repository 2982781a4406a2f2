package speech

/**
 * Thread-safe one-shot cancellation owner for an in-flight STT/TTS call.
 * [sink] is used polymorphically as `XunfeiTtsSession` for TTS, `Mutex` for STT and a JSON
 * character buffer for string output (those members are in pending/speech/SpeechTaskWriters.kt).
 */
internal class SpeechTask<S : Any>(private var sink: S?) {
    /**
     * Starts true for the primary constructor, so a task built around an existing sink is already
     * finished until reset() or start() runs.
     */
    var done: Boolean = true
        private set

    constructor() : this(null) {
        // A task with no sink starts open and can still take a session through attach().
        done = false
    }

    /**
     * Stores the session only while the task is open. A task that is already done returns false.
     */
    fun attach(session: XunfeiTtsSession) = synchronized(this) {
        if (done) {
            false
        } else {
            @Suppress("UNCHECKED_CAST")
            sink = session as S?
            true
        }
    }.also {
        // A rejected session is cancelled here, outside the lock, so the caller never holds a
        // session that nothing will cancel.
        if (!it) runCatching { session.cancel() }
    }

    fun markDone() {
        done = true
    }

    fun reset() {
        done = false
    }

    /**
     * One-shot: only the first call after the task opens takes the session. Later calls return
     * early.
     */
    fun cancel() {
        val session = synchronized(this) {
            if (done) return
            done = true
            val value = sink as? XunfeiTtsSession
            sink = null
            value
        }
        // The session is cancelled outside the monitor, so a slow or throwing cancel never blocks
        // attach().
        session?.let { runCatching { it.cancel() } }
    }

    fun start() = reset()

    fun flush() = Unit

    fun release() = Unit
}
