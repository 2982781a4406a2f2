/*
 * Immutable request that carries the text for one auto broadcast along with its timing, permission
 * and dedupe settings.
 */
package app.ui3

data class AutoBroadcastRequest(
    val text: String,
    val delayMs: Long,
    val minIntervalMs: Long,
    val capabilityEnabled: Boolean,
    val allowWithScreenReader: Boolean,
    val requiresUserOptIn: Boolean,
    val dedupeKey: String?,
)
