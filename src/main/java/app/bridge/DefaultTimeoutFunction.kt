/*
 * Maps a method name to its native-call timeout in milliseconds: five minutes for ui.alert and
 * ui.confirm, twenty seconds otherwise.
 */
package app.bridge

class DefaultTimeoutFunction : (String) -> Long {
    override fun invoke(method: String): Long =
        when (method) {
            "ui.alert",
            "ui.confirm",
            -> 5 * 60_000L
            else -> 20_000L
        }

    companion object {
        val defaultTimeout = DefaultTimeoutFunction()
    }
}
