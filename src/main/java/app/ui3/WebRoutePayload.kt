package app.ui3

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

/**
 * What the "web" route opens: a page's title and URL (or inline html), the route to return to,
 * and whether the page gets the JS bridge.
 */
data class WebRoutePayload(
    val title: String = "",
    val url: String = "",
    val backRouterName: String = "",
    val html: String? = null,
    val bridgeProfile: WebBridgeProfile = WebBridgeProfile.STANDARD,
) {
    companion object {
        val EMPTY = WebRoutePayload()

        fun of(url: String, title: String): WebRoutePayload = WebRoutePayload(title = title.trim(), url = url.trim())

        val saver: Saver<WebRoutePayload, Any> = listSaver(
            save = { listOf(it.title, it.url, it.backRouterName, it.html, it.bridgeProfile.name) },
            restore = {
                WebRoutePayload(
                    it[0] as String,
                    it[1] as String,
                    it[2] as String,
                    it[3] as String?,
                    WebBridgeProfile.valueOf(it[4] as String),
                )
            },
        ) as Saver<WebRoutePayload, Any>
    }
}
