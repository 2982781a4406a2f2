package app.ui2

import android.webkit.WebView

/**
 * Owns the one WebView of a ManagedWebView: follows the lifecycle's resumed state while the view
 * is active, and hands the view to [onReleased] when AndroidView lets it go.
 */
class WebViewHolder(val onReleased: (WebView) -> Unit) : ResumeStateListener {
    var webView: WebView? = null
    var isResumed = false
        private set
    private var active = true

    fun setResumed(resumed: Boolean) {
        isResumed = resumed
        val view = webView ?: return
        if (resumed && active) view.onResume() else view.onPause()
    }

    override fun onVisibilityChanged(resumed: Boolean) = setResumed(resumed)

    /** An inactive holder keeps its view paused. */
    fun setActive(active: Boolean) {
        this.active = active
        setResumed(isResumed)
    }

    /** Only the view still held is released; a view released after it was replaced leaves the newer one. */
    fun release(view: WebView) {
        if (webView === view) {
            webView = null
            onReleased(view)
        }
    }
}

/** Told whether the lifecycle it follows is resumed. */
fun interface ResumeStateListener {
    fun onVisibilityChanged(resumed: Boolean)
}
