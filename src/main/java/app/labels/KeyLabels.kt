package app.labels

import android.webkit.WebView
import androidx.compose.ui.unit.Density
import app.ui2.ScreenState
import kotlin.math.roundToInt

/** Text sizing and page content of the app's web pages: the page text follows the system font scale. */
object KeyLabels {
    fun metricsFor(density: Density): ScreenState = ScreenState((density.fontScale * 100).roundToInt())

    /** The inline page's html, or the fallback when the route has none. */
    fun labelFor(html: String?, metrics: ScreenState, fallback: String): String = html ?: fallback

    fun resolveState(state: ScreenState, url: String): ScreenState = state

    fun bindWebView(view: WebView, state: ScreenState) {
        view.settings.textZoom = state.textZoom
    }

    /** Turns the browser's own text autosizing off, so the text zoom alone sizes the page's text. */
    fun scriptFor(state: ScreenState, url: String): String = "document.documentElement.style.webkitTextSizeAdjust='100%'"

    fun inject(view: WebView, script: String) = view.evaluateJavascript(script, null)
}
