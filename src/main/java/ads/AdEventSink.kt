package ads

import app.ui3.ConfigState

/**
 * The privacy session of the application's runtime: each session that opens takes the next
 * generation; endSession closes the active one.
 */
class AdEventSink {
    var session = ConfigState(0L, false)

    /** True when an active session was closed. */
    @Synchronized
    fun endSession(): Boolean {
        if (!session.active) return false
        session = ConfigState(session.generation, false)
        return true
    }
}
