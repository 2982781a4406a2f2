package app.ui3

import app.network.ApiResponse
import app.remote.JuliangAttributionRequestDto

/** The activation report's request, as SessionCollector hands it to the network's retry. */
internal class ReportStartCoroutine(
    private val owner: NetworkReporter,
    private val value: JuliangAttributionRequestDto,
) {
    suspend operator fun invoke(): ApiResponse<Unit> = owner.service.reportJuliangActive(value)
}
