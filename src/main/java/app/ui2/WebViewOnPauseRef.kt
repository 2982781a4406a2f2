/*
 * Reusable function object that pauses a given WebView through its onPause.
 */
package app.ui2

import android.webkit.WebView

class WebViewOnPauseRef : (WebView) -> Unit {
    override fun invoke(view: WebView) = view.onPause()

    companion object {
        @JvmField val ON_PAUSE: WebViewOnPauseRef = WebViewOnPauseRef()
    }
}
