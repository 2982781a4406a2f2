/*
 * Serializable countdown settings that default to disabled with zero duration when the input omits
 * them.
 */
package app.config2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.valmetia.newime.core.data.MemberPurchaseCountdown")
data class MemberPurchaseCountdown(
    val enabled: Boolean = false,
    val durationSeconds: Int = 0,
    val expiredText: String = "00:00:00",
    val nextPriceText: String = ""
)
