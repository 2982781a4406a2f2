/*
 * Builds a request body from the repository and session, passes it through D3.u_2.d, and sends
 * whatever that returns through the repository to get the phrase list.
 */
package app.remote

internal class RequestLambda(
    private val repository: PhraseRepository,
    private val request: ClientSession
) : suspend () -> List<CommonPhraseDto> {
    override suspend operator fun invoke() = PhraseRepository.buildRequestBody(repository, request).let { D3.u_2.d(it) }.let { repository.sendRequest(it) }
}
