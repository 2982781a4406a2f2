/*
 * Carries the order string and callback id, and showLoading defaults to true.
 */
package pay

data class PayRequest(
    val orderInfo: String,
    val callbackId: String,
    val showLoading: Boolean = true
) {
    override fun toString() = "PayRequest(orderInfo=$orderInfo, showLoading=$showLoading, callbackId=$callbackId)"
}
