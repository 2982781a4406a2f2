/*
 * Adapts a (title, url) function into an OpenWebAction call, building the payload with
 * WebRoutePayload.EMPTY.create from both strings before invoking the callback.
 */
package app.ui3

class TitleUrlCallback(
    private val callback: OpenWebAction,
    private val kind: Int,
) : (String, String) -> Unit {
    override fun invoke(title: String, url: String) {
        when (kind) {
            0 -> {
                callback(WebRoutePayload.EMPTY.create(title, url))
            }

            else -> {
                callback(WebRoutePayload.EMPTY.create(title, url))
            }
        }
    }
}
