/*
 * Holds a cached ad view holder with its generation and placement id.
 */
package app.ads

data class CachedAd(
    val handle: AdViewHolder,
    val generation: Long,
    val placementId: String
)
