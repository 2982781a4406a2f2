/*
 * Carries a token, an access token and a configuration generation as a ProfileCallback.
 */
package feature.mine.ui

data class AuthTokens(val token: String, val accessToken: String, val configurationGeneration: Long) : ProfileCallback {
    override fun toString(): String =
        "Tokens(token=$token, accessToken=$accessToken, configurationGeneration=$configurationGeneration)"
}
