package app.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.parser.PayTypeParser
import app.ui3.NativeBridgeHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import speech.CallbackAdapter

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
    var messenger: AsrProvider? = null
    /**
     * Volatile because it may be read off the main thread.
     */
    @Volatile var disposed = false
    var origin: String? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val listener = CallbackAdapter(this, 3)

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
        return runCatching { session.postMessageSafely(safeEnvelope) }.isSuccess
    }

}
