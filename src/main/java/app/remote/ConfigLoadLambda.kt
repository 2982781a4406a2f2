package app.remote

import app.io.closeable.requireData
import app.io.closeable.unwrapResult
import app.network.ValmetiaNetwork
import app.config2.SubscriptionStatus

class ConfigLoadLambda(
    private val source: AuthRepository,
) : suspend (String) -> SubscriptionStatus {
    override suspend operator fun invoke(scene: String): SubscriptionStatus {
        // The session step completes before the config request is sent.
        source.ensureSessionSafely().unwrapResult()
        val response = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.requireClient()
                .create(ApiService::class.java)
                .fetchSubscriptionStatus()
        }

        val dto = response.requireData<SubscriptionStatusResponseDto>()
        // A missing start or end time becomes an empty string, so the third and fourth
        // arguments are never null.
        return SubscriptionStatus(
            dto.subscribed,
            dto.vipLevel,
            dto.vipStartTime ?: "",
            dto.vipEndTime ?: "",
        )
    }
}
