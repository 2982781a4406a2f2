/*
 * Serializable SMS send request whose scene defaults to LOGIN when it is not given.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class SmsSendRequestDto(
    val phone: String,
    val scene: String = "LOGIN"
)
