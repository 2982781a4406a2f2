/*
 * Holds the global announcement settings as an immutable value, with every field optional and
 * defaulting to off, empty or zero. Its serializer builds it through the seen0 constructor, so
 * keys absent from the input keep those defaults.
 */
package app.config2

import kotlinx.serialization.Serializable

/**
 * Sends every encode and decode through AppAnnouncementGlobalSerializer.
 */
@Serializable(AppAnnouncementGlobalSerializer::class)
data class AppAnnouncementGlobal(
    val enabled: Boolean = false,
    val defaultPageText: String = "",
    val delayMs: Int = 0,
    val minIntervalMs: Int = 0,
    val allowWithScreenReader: Boolean = false,
) {
    // Deserialization constructor: fields whose bit is missing from seen0 take their defaults.
    constructor(
        seen0: Int,
        enabled: Boolean,
        defaultPageText: String,
        delayMs: Int,
        minIntervalMs: Int,
        allowWithScreenReader: Boolean,
    ) : this(
        enabled = if ((seen0 and 0x1) == 0) false else enabled,
        defaultPageText = if ((seen0 and 0x2) == 0) "" else defaultPageText,
        delayMs = if ((seen0 and 0x4) == 0) 0 else delayMs,
        minIntervalMs = if ((seen0 and 0x8) == 0) 0 else minIntervalMs,
        allowWithScreenReader = if ((seen0 and 0x10) == 0) false else allowWithScreenReader,
    )
}
