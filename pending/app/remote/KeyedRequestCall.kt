/*
 * Runs a one-click login through owner.sessionLazy.
 */
package app.remote

class KeyedRequestCall(
    private val owner: AuthRepository,
    private val accountId: String,
    private val accountType: String,
    private val source: String,
) {
    /**
     * This is not declared operator, so callers must write invoke() explicitly; source is passed
     * beside the request body, not inside it.
     */
    suspend fun invoke() =
        owner.sessionLazy.value.oneClickLogin(
            OneClickLoginRequestDto(accountId = accountId, accountType = accountType),
            source,
        )
}
