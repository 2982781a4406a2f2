/*
 * Holds a reference to the requestId property of PendingRewardAd.
 */
package app.ads

private object RequestIdPropertyRef {
    val instance = PendingRewardAd::requestId
}
