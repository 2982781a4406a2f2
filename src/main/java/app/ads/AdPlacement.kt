package app.ads

import app.config2.PlacementKey
import kotlinx.serialization.Serializable

/**
 * The placements the app itself shows, each bound to its key in the ad config.
 */
@Serializable
enum class AdPlacement(val key: PlacementKey) {
    SPLASH_APP_LAUNCH(PlacementKey.SPLASH_APP_LAUNCH),
    INTERSTITIAL_MAIN_APP(PlacementKey.INTERSTITIAL_MAIN_APP),
    REWARD_FREE_VIP(PlacementKey.REWARD_FREE_VIP),
    BANNER_MINE_CENTER(PlacementKey.BANNER_MINE_CENTER),
    IMAGE_SKIN_PAGE(PlacementKey.IMAGE_SKIN_PAGE);

    val config: PlacementKey get() = key
}
