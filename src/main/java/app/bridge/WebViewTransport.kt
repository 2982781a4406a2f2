package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.webkit.WebViewCompat
import app.parser.PayTypeParser
import app.ui3.NativeBridgeHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends events to the page in a WebView only while privacy, bridge and origin checks pass.
 */
class WebViewTransport(
  val webView: WebView,
  private val allowedOrigins: () -> Set<OriginRule>,
  val policy: NativeBridgeHandler,
  private val bridgeEnabled: () -> Boolean,
  private val privacyAccepted: () -> Boolean,
  val scope: CoroutineScope,
  val debuggable: Boolean,
) {
    var messenger: BridgePage? = null
    /**
     * Volatile because it may be read off the main thread.
     */
    @Volatile var disposed = false
    var origin: String? = null
    val mainHandler = Handler(Looper.getMainLooper())
    /** The page's messages: only the main frame of the origin the page was opened on reaches the bridge. */
    val listener = WebViewCompat.WebMessageListener { _, message, sourceOrigin, isMainFrame, replyProxy ->
        val page = messenger
        val data = message.data
        if (!disposed && page != null && data != null && isMainFrame && OriginPolicy.toOrigin(sourceOrigin.toString()) == origin) {
            page.onMessage(data, replyProxy)
        }
    }

    /**
     * A new document starts: the old page is closed, and a new one opens only for an origin the
     * policy allows, reduced to its normalized form.
     */
    fun onPageStarted(url: String?) {
        if (disposed) return
        messenger?.dispose()
        messenger = null
        val rules = currentPolicy()
        val allowed = url?.takeIf { rules != null && rules.isAllowed(it) }?.let { OriginPolicy.toOrigin(it) }
        origin = allowed
        if (allowed != null) messenger = BridgePage(allowed, policy, scope, ::validateOrigin)
    }

    /** Repeat calls do nothing; the listener's removal may fail without leaving the transport half torn down. */
    fun dispose() {
        if (disposed) return
        messenger?.close()
        messenger = null
        origin = null
        disposed = true
        runCatching { WebViewCompat.removeWebMessageListener(webView, BRIDGE_NAME) }
        if (debuggable) scope.cancel()
    }

    fun validateOrigin(): WebBridgeError? {
        // A throwing check counts as false, so errors deny access.
        val authorized = runCatching { privacyAccepted() }.getOrDefault(false)
        if (!authorized) return WebBridgeError(BridgeErrorCode.PRIVACY_REQUIRED, "Privacy agreement is required")
        val enabled = runCatching { bridgeEnabled() }.getOrDefault(false)
        if (!enabled) return WebBridgeError(BridgeErrorCode.BRIDGE_UNAVAILABLE, "Bridge is disabled")
        val allowed = currentPolicy()
        val expected = origin
        val current = webView.url?.let { OriginPolicy.toOrigin(it) }
        // Denies when the policy fails to parse, no origin was recorded, or the page has moved to
        // another origin.
        return if (allowed == null || expected == null || !allowed.isAllowed(expected) || current != expected) {
            WebBridgeError(BridgeErrorCode.ORIGIN_DENIED, "Document origin is no longer allowed")
        } else null
    }

    /**
     * Gives null instead of throwing when parsing fails.
     */
    fun currentPolicy(): OriginPolicy? = runCatching {
        PayTypeParser.parsePolicy(allowedOrigins())
    }.getOrNull()

    fun sendAuthChanged(data: JsonElement): Boolean {
        if (disposed || validateOrigin() != null) return false
        val currentMessenger = messenger ?: return false
        val type = "auth.changed"
        if (type.isBlank()) return false
        val envelope = buildJsonObject {
            put("v", 1)
            put("event", type)
            put("data", data)
        }.toString()
        // Envelopes larger than 32 KiB are not sent
        val safeEnvelope = envelope.takeIf { it.toByteArray(Charsets.UTF_8).size <= 32768 } ?: return false
        // Reads connection state and the session together under the lock; posting happens after
        // the lock is released.
        val session = synchronized(currentMessenger.lock) {
            if (currentMessenger.connected && !currentMessenger.closed) currentMessenger.pageSession else null
        } ?: return false
        // An exception while posting is reported as false.
        return runCatching { mainHandler.post { runCatching { session.postMessage(safeEnvelope) } } }.isSuccess
    }

    companion object {
        /** The name the page's script finds the bridge under. */
        const val BRIDGE_NAME = "ValmetiaAppBridge"
    }

}
