package app.ads

internal class SplashLaunchedCheck(
    private val value: AdManagerSnapshot
) {
    fun check(): Boolean {
        // True only when the splash entry equals Idle. A missing entry gives false.
        return value.placements[AdPlacement.SPLASH_APP_LAUNCH] == Idle
    }
}
