/*
 * Holds a reference to the ownerTypeName property of PendingRewardAd.
 */
package app.ads

private object OwnerTypeNameProperty {
    val instance = PendingRewardAd::ownerTypeName
}
