/*
 * Bundles a BridgeMessage request with a token and an attempt count as one unit of queued work.
 */
package app.ui3

internal data class DispatchWork(
    val token: Long,
    val attempt: Int,
    val request: BridgeMessage,
)
