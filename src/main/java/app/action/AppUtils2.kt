/*
 * Keeps two shared mutable fields and turns a client session's token into a bearer authorization
 * header.
 */
package app.action

import app.member.MediaPlayerController
import app.remote.ClientSession

object AppUtils2 {
    @JvmField
    var isInitialized: Boolean = false

    @JvmField
    var sharedHolder: MediaPlayerController? = null

    @JvmStatic
    fun ClientSession.authorizationHeader(): String {
        val token = token.trim()
        // Whitespace-only tokens trim to empty and throw instead of yielding a bare Bearer prefix.
        if (token.length > 0) {
            return "Bearer $token"
        } else {
            throw IllegalStateException("AI session credentials unavailable")
        }
    }
}
