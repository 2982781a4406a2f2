package app.remote

import app.action.AppUtils2.authorizationHeader
import app.network.ApiResponse
import app.network.ValmetiaNetwork

internal class UploadLambda(
    private val manager: ReplyService,
    private val request: ClientSession,
    private val tokenProvider: () -> Boolean,
    private val listener: ReplySearchRequest,
) : suspend () -> Any {
    /**
     * requireSameSession runs with request as the expected session before the upload starts. Its result is
     * what the authorization argument is built from.
     */
    override suspend operator fun invoke(): ApiResponse<ReplySearchResponse> =
        manager.requireSameSession(
            expected = request,
            shouldContinue = tokenProvider,
        ).let { accessToken ->
            ValmetiaNetwork.createSingleAttempt().create(ChatScriptApi::class.java).searchChatScripts(
                listener,
                accessToken.authorizationHeader(),
            )
        }
}
