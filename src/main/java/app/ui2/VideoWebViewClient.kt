/*
 * Routes each URL load through handleUrl, using the values read from its Compose State fields at
 * the time of the call. At each page start it injects the script KeyLabels builds for the screen
 * state and URL.
 */
package app.ui2

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.State
import app.labels.KeyLabels

class VideoWebViewClient(
    val contextState: State<ScreenState>,
    val allowedDomains: State<Set<String>>,
    val baseUrl: State<String?>,
    val urlHandler: State<(String) -> Unit>
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return handleUrl(view, url, this.allowedDomains.value, this.baseUrl.value, request.isForMainFrame, request.hasGesture(), this.urlHandler.value)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // This older overload has no frame or gesture information, so both flags are passed as
        // false.
        return handleUrl(view, url, this.allowedDomains.value, this.baseUrl.value, false, false, this.urlHandler.value)
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        // A null URL is passed on as an empty string.
        val contextualUrl = url ?: ""
        val result = KeyLabels.scriptFor(this.contextState.value, contextualUrl)
        KeyLabels.inject(view, result)
    }
}
