package app.ui3

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.bridge.OriginPolicy
import app.bridge.WebViewTransport

/**
 * The trusted H5 page's WebView and its bridge: documents of the trusted origins load in place and
 * get the bridge; a link elsewhere goes to [onLeave] instead. [destroy] closes the bridge and the
 * page's dialogs and destroys the view.
 */
class TrustedWebViewHolder(
    private val policy: () -> OriginPolicy?,
    private val transportFactory: (WebView) -> WebViewTransport,
    private val dialogs: H5DialogQueue,
    private val onLeave: (String) -> Unit,
) {
    var webView: WebView? = null
        private set
    var transport: WebViewTransport? = null
        private set

    @SuppressLint("SetJavaScriptEnabled")
    fun create(context: Context): WebView = WebView(context).also { view ->
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        val bridge = transportFactory(view)
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (policy()?.isAllowed(url) == true) return false
                if (request.isForMainFrame) onLeave(url)
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = bridge.onPageStarted(url)
        }
        // The bridge reaches only the trusted origins, where the WebView can carry it.
        val rules = policy()?.originUrls
        if (rules != null && WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            WebViewCompat.addWebMessageListener(view, WebViewTransport.BRIDGE_NAME, rules, bridge.listener)
        }
        webView = view
        transport = bridge
    }

    fun destroy() {
        transport?.dispose()
        transport = null
        dialogs.close()
        webView?.destroy()
        webView = null
    }
}
