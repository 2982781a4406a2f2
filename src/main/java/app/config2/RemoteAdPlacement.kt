/*
 * Serializable ad placement settings: disabled with an empty id by default, user type "all", and a
 * five-second timeout.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteAdPlacement(
    val enabled: Boolean = false,
    val placementId: String = "",
    val channelWhitelist: List<String> = emptyList(),
    val userType: String = "all",
    val dailyLimit: Int = 0,
    val intervalSeconds: Int = 0,
    val timeoutSeconds: Int = 5,
)
