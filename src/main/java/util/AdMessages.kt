package util

/** SDK messages as they may be passed on: trimmed, at most 256 characters, "sdk_error" when blank. */
object AdMessages {
    fun sanitize(message: String?): String = message?.trim()?.take(256)?.takeIf { it.isNotEmpty() } ?: "sdk_error"
}
