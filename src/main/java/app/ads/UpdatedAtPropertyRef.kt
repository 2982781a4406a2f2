/*
 * Holds a reference to the updatedAtEpochMillis property of PendingRewardAd.
 */
package app.ads

private object UpdatedAtPropertyRef {
    val instance = PendingRewardAd::updatedAtEpochMillis
}
