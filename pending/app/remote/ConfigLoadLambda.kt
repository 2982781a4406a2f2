package app.remote

import common.unwrapResult
import app.config2.SubscriptionStatus
import network.NetworkClient
import result.requireData

class ConfigLoadLambda(
    private val source: AuthRepository,
) : suspend (String) -> SubscriptionStatus {
    override suspend operator fun invoke(scene: String): SubscriptionStatus {
        // The session step completes before the config request is sent.
        source.ensureSessionSafely().unwrapResult()
        val response = NetworkClient.create2 {
            NetworkClient.requireClient()
                .create(ApiService::class.java)
                .loadServiceConfig()
        }

        val dto = response.requireData<SubscriptionStatusResponseDto>()
        // A missing planName or expireTime becomes an empty string, so the third and fourth
        // arguments are never null.
        return SubscriptionStatus(
            dto.active,
            dto.level,
            dto.planName ?: "",
            dto.expireTime ?: "",
        )
    }
}
