/*
 * App event carrying a pending reward ad, printed as Ready(pending=...).
 */
package app.ads

internal data class ReadyState(
    val pending: PendingRewardAd,
) : AppEvent {
    override fun toString(): String = "Ready(pending=$pending)"
}
