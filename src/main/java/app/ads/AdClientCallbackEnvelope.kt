/*
 * Pairs an ad callback with the placement, generation and session it belongs to.
 */
package app.ads

data class AdClientCallbackEnvelope(
    val placement: AdPlacement,
    val generation: Long,
    val sessionId: Long,
    val callback: AdCallback
)
