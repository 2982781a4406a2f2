package app.speech

import android.content.Context
import app.util.closeQuietly

internal object VoiceSessionManager {
    private val lock = Any()
    private var activeResource: AutoCloseable? = null
    private var activeConfig: SparkChainCredentials? = null

    fun bindResource(
        context: Context,
        credentials: SparkChainCredentials,
    ): Boolean {
        synchronized(lock) {
            val resolved = credentials.takeIf { it.isConfigured() }
            // Rebinds when the credentials differ or nothing is bound. Unconfigured credentials
            // resolve to null and make the bind return false.
            if (resolved != activeConfig || activeResource == null) {
                activeResource?.closeQuietly()
                // Cleared before creating, so a failed create leaves nothing bound rather than a
                // closed resource.
                activeResource = null
                activeConfig = null
                activeResource = DialogComposables.createSession(context, resolved ?: return false)
                    .getOrNull()
                    ?: return false
                activeConfig = resolved
            }
            return true
        }
    }

    @Synchronized
    fun reset() {
        // The session is taken out under the lock but closed after leaving it.
        val previous = synchronized(lock) {
            session.also { session = null }
        }
        previous?.close()
        state = null
        ready = false
        prologue = IatAuthorization()
        synchronized(lock) {
            activeResource?.closeQuietly()
            activeResource = null
            activeConfig = null
        }
    }

    @Volatile
    var prologue: IatAuthorization = IatAuthorization()
    val holder: VendorConnector = VendorConnector()
    var session: ActiveSession2? = null
    var state: VoiceRecognitionConfig? = null
    var ready = false
}
