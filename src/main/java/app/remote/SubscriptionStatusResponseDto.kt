/*
 * Serializable subscription status whose flag and level default to false and zero, and whose times
 * default to null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class SubscriptionStatusResponseDto(
    val subscribed: Boolean = false,
    val vipLevel: Int = 0,
    val vipStartTime: String? = null,
    val vipEndTime: String? = null,
)
