/*
 * The no-argument constructor fills false, zero and empty strings, with empty lists.
 */
package app.config2

data class PaymentManagement(
    val status: SubscriptionStatus,
    val subscriptions: List<Any>,
    val orders: List<Any>
) {
    constructor() : this(SubscriptionStatus(false, 0, "", ""), emptyList(), emptyList())
}
