package app.remote

class UploadLambda(
    private val manager: ReplyService,
    private val request: ClientSession,
    private val tokenProvider: () -> ClientSession?,
    private val listener: ReplySearchRequest,
) : suspend () -> Any {
    /**
     * ensureSameSession runs with request as expectedToken before the upload starts. Its result is
     * what the authorization argument is built from.
     */
    override suspend operator fun invoke(): Any =
        manager.ensureSameSession(
            expectedToken = request,
            tokenProvider = tokenProvider,
        ).let { accessToken ->
            (manager.sessionCache() as ChatScriptApi).uploadImage(
                request = listener,
                authorization = D3.u_2.d(accessToken),
            )
        }
}
