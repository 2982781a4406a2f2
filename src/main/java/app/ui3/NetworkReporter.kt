package app.ui3

import app.network.ValmetiaNetwork
import app.remote.ApiService
import app.remote.JuliangAttributionRequestDto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
        val activeTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).format(Date(installationId()))
        return collector.collect(JuliangAttributionRequestDto(packageName, activeTime))
    }
}
