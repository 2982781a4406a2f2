/*
 * Holds one payment order's number, plan, method, trade time, amount, refund rule and status.
 */
package app.config2

data class PayOrderDetail(
    val orderNo: String,
    val planName: String,
    val displayName: String,
    val payMethod: String,
    val tradeTime: String,
    val amount: Double,
    val refundRule: String,
    val status: String,
)
