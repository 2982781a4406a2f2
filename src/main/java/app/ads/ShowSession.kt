/*
 * Mutable record of one ad show session: its ids, view holder, request context and placement
 * config, plus flags for show, click, close, skip, reward and destroy progress. Its equality and
 * hash change whenever a flag changes.
 */
package app.ads

import app.config2.AdPlacementConfig
import app.config2.AdType

data class ShowSession(
    val id: Long,
    val generation: Long,
    val handle: AdViewHolder,
    val context: AdRequestContext,
    val placementConfig: AdPlacementConfig,
    var shown: Boolean = false,
    var clicked: Boolean = false,
    var closed: Boolean = false,
    var skipped: Boolean = false,
    var rewardReceived: Boolean = false,
    var rewardValid: Boolean = false,
    var rewardEligibleEmitted: Boolean = false,
    var destroyed: Boolean = false
) {
    /** For reward placements, marks the reward as received but not yet valid; later calls change nothing. */
    fun recordReward(placement: AdPlacement) {
        if (placement.config.type == AdType.REWARD) {
            if (!rewardReceived) {
                rewardReceived = true
                // Receipt alone leaves the reward unconfirmed; this method never sets validity.
                rewardValid = false
            }
        }
    }
}
