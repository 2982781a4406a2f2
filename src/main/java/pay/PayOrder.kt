/*
 * Pairs a callback id with its state, which stays null until bound.
 */
package pay

data class PayOrder(
    val callbackId: String,
    val result: CallbackState?
) {
    override fun toString() = "Order(callbackId=$callbackId, result=$result)"
}
