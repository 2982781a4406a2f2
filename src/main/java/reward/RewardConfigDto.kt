/*
 * Serializable config whose null-defaulted fields let missing keys still decode.
 */
package reward

import kotlinx.serialization.Serializable

@Serializable
internal data class RewardConfigDto(
    val configVersion: String? = null,
    val timeZone: String? = null,
    val businessDate: String? = null
)
