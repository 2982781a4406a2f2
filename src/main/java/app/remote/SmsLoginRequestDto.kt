/*
 * Serializable login request pairing a phone with a code; neither field has a default.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class SmsLoginRequestDto(
    val phone: String,
    val code: String,
)
