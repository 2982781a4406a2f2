/*
 * Reports true when the splash-launch entry is anything but SplashIdle, including missing.
 */
package app.ads

private class SplashNotLaunchedCheck(
    private val value: AdManagerSnapshot
) {
    fun check(): Boolean {
        return value.placements[AdPlacement.SPLASH_APP_LAUNCH] != SplashIdle
    }
}
