/*
 * Binds a WebView to a label state from KeyLabels and, depending on mode, loads content as HTML,
 * as a URL, or not at all.
 */
package app.ui2

import android.webkit.WebView
import app.labels.KeyLabels

internal class WebViewLoader(
    private val source: ScreenState,
    private val content: String,
    private val mode: Int,
) : Function1<Any, Unit> {
    override operator fun invoke(value: Any) {
        when (mode) {
            0 -> (value as WebView).apply {
                KeyLabels.bindWebView(this, KeyLabels.resolveState(source, url.orEmpty()))
                // The view's tag holds the last loaded content, so the same content is not loaded
                // twice.
                if (tag != content) {
                    tag = content
                    loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                }
            }

            1 -> (value as WebView).apply {
                // Before any page has loaded, url is null, so content is used when resolving the
                // state.
                KeyLabels.bindWebView(this, KeyLabels.resolveState(source, url ?: content))
                if (tag != content) {
                    tag = content
                    loadUrl(content)
                }
            }

            else -> (value as WebView).apply {
                KeyLabels.bindWebView(this, KeyLabels.resolveState(source, url ?: content))
            }
        }
    }
}
