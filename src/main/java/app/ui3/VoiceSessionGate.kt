package app.ui3

/** The one voice session that may act: taken when it starts, released once when it ends. */
class VoiceSessionGate {
    @Volatile var current: Long? = null
        private set

    @Synchronized fun acquire(sessionId: Long) { current = sessionId }

    fun isCurrent(sessionId: Long): Boolean = current == sessionId

    /** True only for the call that releases the current session. */
    @Synchronized fun release(sessionId: Long): Boolean = (current == sessionId).also { if (it) current = null }
}

/** The pending timers of voice sessions, by session. */
class VoiceTimers {
    private val timers = HashMap<Long, AutoCloseable>()

    fun cancel(sessionId: Long) {
        synchronized(timers) { timers.remove(sessionId) }?.close()
    }
}
