/*
 * Refund request naming one order; the reason is optional and defaults to null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class PayRefundRequestDto(
    val orderNo: String,
    val reason: String? = null,
)
