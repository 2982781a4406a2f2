/*
 * An immutable value pairing a login type with an access token and its expiry.
 */
package app.ui3

data class H5AuthChangeVersion(
    val loginType: String,
    val accessToken: String,
    val tokenExpireAt: Long,
)
