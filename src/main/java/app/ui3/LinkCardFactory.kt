/*
 * Creates a WebRoutePayload with a trimmed title and url and a blank back route name, and Saver
 * reuses WebRoutePayload.saver.
 */
package app.ui3

import androidx.compose.runtime.saveable.Saver

internal object LinkCardFactory {
    fun create(title: String, url: String): WebRoutePayload = WebRoutePayload(
        title = title.trim(),
        url = url.trim(),
        backRouterName = "",
    )

    val Saver: Saver<WebRoutePayload, Any>
        get() = WebRoutePayload.saver
}
