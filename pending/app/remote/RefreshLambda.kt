/*
 * Wraps the service's load call as a no-argument suspend function returning order details.
 */
package app.remote

internal class RefreshLambda(private val service: ApiService) : suspend () -> List<PayOrderDetailResponseDto> {
    override suspend operator fun invoke() = service.load()
}
