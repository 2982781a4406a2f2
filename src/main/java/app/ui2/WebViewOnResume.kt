/*
 * Function object that calls onResume on whatever WebView it receives.
 */
package app.ui2

import android.webkit.WebView

object WebViewOnResume : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        webView.onResume()
    }
}
