/*
 * Keeps one process-wide resource bound to SparkChain credentials, along with the current session,
 * config and authorization state. bindResource reuses the resource while the credentials are
 * unchanged and otherwise replaces it. reset closes everything and restores defaults.
 */
package app.speech

import android.content.Context

internal object VoiceSessionManager {
    val lock = Any()
    private var activeResource: AutoCloseable? = null
    private var activeConfig: SparkChainCredentials? = null

    fun bindResource(
        context: Context,
        credentials: SparkChainCredentials,
    ): Boolean {
        // Unconfigured credentials resolve to null. Any held resource is then closed, the call
        // returns false, and nothing is bound.
        synchronized(lock) {
            val resolved = credentials.takeIf { it.isConfigured }
            if (resolved != activeConfig || activeResource == null) {
                activeResource?.let { runCatching { it.close() } }
                activeResource = null
                activeConfig = null
                // If creation fails, the method returns false with no resource held.
                activeResource = DialogComposables.createSession(context, resolved ?: return false)
                    .getOrNull()
                    ?: return false
                activeConfig = resolved
            }
            return true
        }
    }

    /**
     * The session is swapped out under lock but closed outside it. The whole reset also runs under
     * this object's monitor.
     */
    @Synchronized
    fun reset() {
        val previous = synchronized(lock) {
            session.also { session = null }
        }
        previous?.close()
        currentConfig = null
        xunfeiAuthorized = false
        authorization = IatAuthorization()
        synchronized(lock) {
            activeResource?.let { runCatching { it.close() } }
            activeResource = null
            activeConfig = null
        }
    }

    @Volatile
    var authorization: IatAuthorization = IatAuthorization()
    var session: ActiveSession2? = null
    var currentConfig: VoiceRecognitionConfig? = null
    var xunfeiAuthorized = false
}
