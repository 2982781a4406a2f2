/*
 * Plain holder for a subscribed flag, VIP level and VIP period strings.
 */
package app.config2

data class SubscriptionStatus(
    val subscribed: Boolean,
    val vipLevel: Int,
    val vipStartTime: String,
    val vipEndTime: String
)
