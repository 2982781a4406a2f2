/*
 * Suspend lambda that passes the session's refresh token, in a RefreshTokenRequestDto, to
 * refreshToken on holder.guestLazy's value.
 */
package app.remote

class ContinuationLambda(
    private val holder: AuthRepository,
    private val source: ClientSession,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return holder.guestLazy.value.refreshToken(RefreshTokenRequestDto(source.refreshToken))
    }
}
