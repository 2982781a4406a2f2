package app.ui3

import app.network.ValmetiaNetwork
import app.remote.ApiService
import app.remote.JuliangAttributionRequestDto
import java.time.Instant
import java.time.ZoneId

/**
 * The install-attribution activation report: once the attribution SDK has started, the package and
 * the time of that start go to the business API (POST attribution/juliang/active).
 */
class NetworkReporter {
    private val collector = SessionCollector(this)

    val service: ApiService
        get() = ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java)

    /** Waits for [installationId] (the SDK's start time) and sends the report; its ApiResult. */
    suspend fun reportDistributionActivation(packageName: String, installationId: suspend () -> Long): Any? {
        val activeTime = Instant.ofEpochMilli(installationId()).atZone(ZoneId.systemDefault()).toOffsetDateTime()
        return collector.collect(JuliangAttributionRequestDto(packageName, activeTime.toString()))
    }
}
