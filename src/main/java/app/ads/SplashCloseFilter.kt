package app.ads

/**
 * Decides whether an ad event ends the launch splash: a close, skip or show failure
 * on the splash placement.
 */
class SplashCloseFilter {
    suspend fun execute(adEvent: AdEvent): Boolean {
        // Events from any other placement never end the splash.
        if (adEvent.common.placement != AdPlacement.SPLASH_APP_LAUNCH) return false
        val name = adEvent.name
        return name == AdEvent3.AD_CLOSE || name == AdEvent3.AD_SKIP || name == AdEvent3.AD_SHOW_FAIL
    }
}
