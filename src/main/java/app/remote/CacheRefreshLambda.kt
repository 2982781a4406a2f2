package app.remote

import app.action.AppUtils2.authorizationHeader
import app.network.ApiResponse
import app.network.ValmetiaNetwork

internal class CacheRefreshLambda(
    private val owner: ReplyService,
    private val request: ClientSession,
    private val provider: () -> Boolean,
) {
    /**
     * The session check runs first. Its result builds the header that is passed to fetchChatTags.
     */
    suspend operator fun invoke(): ApiResponse<List<ReplyPersonaGroup>> {
        val mutationLock = owner.requireSameSession(request, provider)
        val cache = ValmetiaNetwork.createSingleAttempt().create(ChatScriptApi::class.java)
        val header = mutationLock.authorizationHeader()
        return cache.fetchChatTags(header)
    }
}
