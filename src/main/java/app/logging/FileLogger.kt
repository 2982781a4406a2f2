package app.logging

/** Writes diagnostic lines through [sink] while enabled; a failing write is dropped. */
class FileLogger(val enabled: Boolean, private val sink: (Any?) -> Any?) {
    fun log(message: String) {
        if (enabled) runCatching { sink(message) }
    }
}
