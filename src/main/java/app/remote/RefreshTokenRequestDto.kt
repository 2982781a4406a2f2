/*
 * Serializable body with a refresh token, which is required when decoding.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequestDto(
    val refreshToken: String
)
