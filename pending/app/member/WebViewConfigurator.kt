/*
 * Builds or refreshes an agreement WebView as a one-argument function: kind 0 takes a Context and
 * creates a view with JavaScript off and a transparent background, and any other kind takes an
 * existing WebView, updates it and returns Unit.
 */
package app.member

import android.content.Context
import android.graphics.Color as AndroidColor
import android.webkit.WebView
import app.ui2.AppWebTextSizes

class WebViewConfigurator(
    val binding: HeaderModel,
    private val config: AppWebTextSizes,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        CREATE -> {
            val context = p1 as Context
            WebView(context).apply {
                settings.javaScriptEnabled = false
                setBackgroundColor(AndroidColor.TRANSPARENT)
                loadAgreementView(this, binding, config)
            }
        }

        else -> {
            val view = p1 as WebView
            // HTML content is paired with the text sizes, so a change in either one causes a
            // reload, while other bindings are compared by themselves.
            val token = if (binding is HtmlSegment) binding to config else binding
            if (view.tag != token) {
                loadAgreementView(view, binding, config)
            } else {
                val url = view.url ?: (binding as? UrlSegment)?.content.orEmpty()
                KeyLabels.applyStyle(view, KeyLabels.styleFor(config, url))
            }
            Unit
        }
    }

    companion object {
        private const val CREATE = 0
    }
}
