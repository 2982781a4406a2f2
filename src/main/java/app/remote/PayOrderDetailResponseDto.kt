/*
 * Serializable payment order detail; every field has a default, and only refundRule may be null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PayOrderDetailResponseDto(
    val orderNo: String = "",
    val planName: String = "",
    val displayName: String = "",
    val payMethod: String = "",
    val tradeTime: String = "",
    val amount: Double = 0.0,
    val refundRule: String? = null,
    val status: String = "",
)
