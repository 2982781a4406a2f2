/*
 * Serializable authentication payload whose defaults let decoding succeed when fields are missing:
 * empty strings, zero expiry, or null.
 */
package app.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class AuthResponse(
    val token: String = "",
    val refreshToken: String? = null,
    val expiresInSeconds: Long = 0,
    val refreshTokenExpiresInSeconds: Long? = null,
    val userUid: String = "",
    val phone: String? = null,
    val vipEndTime: String? = null,
)
