/*
 * Refund result where every field has a default, so absent keys decode as empty or zero.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PayRefundResponseDto(
    val refundNo: String = "",
    val orderNo: String = "",
    val refundAmount: Double = 0.0,
    val status: String = "",
)
