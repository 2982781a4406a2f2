/*
 * Per-placement ad settings built by AdConfigParser from validated JSON or defaultPlacement.
 */
package app.config2

data class AdPlacementConfig(
    val enabled: Boolean,
    val placementId: String,
    val channelWhitelist: List<String>,
    val userType: UserType,
    val dailyLimit: Int,
    val intervalSeconds: Int,
    val timeoutSeconds: Int,
    val type: AdType,
)
