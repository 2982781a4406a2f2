package app.remote

internal class CacheRefreshLambda(
    private val owner: ReplyService,
    private val request: ClientSession,
    private val provider: () -> Any?,
) {
    /**
     * The session check runs first. Its result builds the header that is passed to md5Hex.
     */
    suspend operator fun invoke(): TokenRefreshResponse? {
        val mutationLock = owner.ensureSameSession(request, provider)
        val cache = owner.sessionCache()
        val header = AppUtils2.authorizationHeader(mutationLock)
        return cache.md5Hex(header)
    }
}
