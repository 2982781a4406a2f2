/*
 * Holds the current client session in a state flow. It restores the session from encrypted
 * preferences at construction and stores each change through SessionKeyStore. Every change also
 * sets Dispatchers.placeholder: to the trimmed token on restore and save, and to an empty string
 * on clear. Property initializers run in order, so keyManager must come before sessionState, which
 * reads its prefs.
 */
package app.remote

import android.content.Context
import android.content.SharedPreferences
import android.os.Trace
import android.util.Log
import app.environment.Environment
import app.session.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.security.KeyStore

class ClientSessionStorage(
    context: Context,
    environment: Environment,
) {
    private val keyManager = SessionKeyStore(context, environment)
    /**
     * Restore runs inside a trace section. A failed beginSection is tolerated, and endSection is
     * called only if beginSection succeeded, so sections stay balanced even if restore throws.
     */
    private val sessionState = MutableStateFlow(
        keyManager.prefs.let { prefs ->
            val restoreStarted = runCatching { Trace.beginSection("IME.SessionRestore") }.isSuccess
            try {
                restoreSession(prefs)
            } finally {
                if (restoreStarted) {
                    runCatching { Trace.endSection() }
                }
            }
        },
    )

    /**
     * This initializer seeds Dispatchers.placeholder from the restored token, once, at
     * construction.
     */
    val sessionFlow: StateFlow<ClientSession> =
        sessionState.asStateFlow().also { state ->
            Dispatchers.placeholder = state.value.token.trim()
        }

    private fun restoreSession(prefs: SharedPreferences): ClientSession {
        val encrypted = prefs.getString("encrypted_session", null) ?: return keyManager.emptySession()
        return runCatching {
            // A failure in decryption, decoding or normalization falls through to getOrElse.
            SessionNormalizer.normalize(SessionNormalizer.config.decodeFromString(app.remote.ClientSession.serializer(), keyManager.decrypt(encrypted)))
        }.getOrElse { error ->
            Log.e("ClientSessionStorage", "Encrypted session could not be restored; clearing it.", error)
            // Deleting the keystore entry is best-effort, but clearing prefs is checked. A failed
            // commit throws IllegalStateException out of the constructor.
            runCatching {
                KeyStore.getInstance("AndroidKeyStore").apply {
                    load(null)
                    deleteEntry(keyManager.alias)
                }
            }
            check(prefs.edit().clear().commit()) { "Failed to clear invalid session." }
            app.remote.ClientSession()
        }
    }

    fun clearSession() {
        // temporaryVipExpireAt survives a clear. If it is positive, a session that is otherwise
        // empty is stored encrypted; if not, all prefs are wiped.
        val empty = app.remote.ClientSession(temporaryVipExpireAt = sessionState.value.temporaryVipExpireAt)
        if (empty.temporaryVipExpireAt > 0L) {
            keyManager.storeSession(empty)
        } else {
            check(keyManager.prefs.edit().clear().commit()) {
                "Failed to clear encrypted session."
            }
        }
        sessionState.value = empty
        Dispatchers.placeholder = ""
    }

    fun getSession(): ClientSession = sessionState.value

    fun saveSession(session: ClientSession) {
        val normalized = SessionNormalizer.normalize(session)
        // The check runs after normalization, so a session that normalizes to NONE is rejected
        // with IllegalArgumentException before anything is stored.
        require(normalized.loginType != AccountType.NONE) { "Cannot save an empty session." }
        // The session is stored before the state updates, so a storage exception leaves the
        // in-memory session and placeholder unchanged.
        keyManager.storeSession(normalized)
        sessionState.value = normalized
        Dispatchers.placeholder = normalized.token.trim()
    }
}
