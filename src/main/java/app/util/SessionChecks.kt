package app.util

import app.remote.ClientSession

object SessionChecks {
    /** Whether [current] is still the account session that [session] was taken from. */
    fun matches(session: ClientSession, current: ClientSession?): Boolean =
        current != null && current.loginType == session.loginType && current.userUid == session.userUid
}
