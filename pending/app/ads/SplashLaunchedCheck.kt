package app.ads

private class SplashLaunchedCheck(
    private val value: AdManagerSnapshot
) {
    fun check(): Boolean {
        // True only when the splash entry equals SplashIdle. A missing entry gives false.
        return value.placements[AdPlacement.SPLASH_APP_LAUNCH] == SplashIdle
    }
}
