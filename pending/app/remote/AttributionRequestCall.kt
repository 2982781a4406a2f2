/*
 * Builds a refresh request from the session's refresh token and sends it through owner.guestLazy.
 */
package app.remote

class AttributionRequestCall(
    private val owner: AuthRepository,
    private val request: ClientSession,
) {
    suspend operator fun invoke() =
        owner.guestLazy.value.refreshToken(
            RefreshTokenRequestDto(refreshToken = request.refreshToken),
        )
}
