/*
 * Keeps the application's voice reading configuration current in a loop that stops once voice
 * reading is no longer allowed or setVoiceConfigState returns false. Each pass fetches the config
 * and turns it into a ReadyState if buildCredentials accepts it; any other successful response
 * becomes VoiceConfigUnavailable. A published result waits until shortly before the credentials
 * expire, or until a refresh signal arrives. A failed fetch, or an XFYUN_IAT response without
 * usable credentials, instead publishes speakers resolved by ReadingTextUtils and waits a delay
 * that retryDelayMs picks from failureCount.
 */
package app.ui3

import android.util.Log
import app.network.Success
import app.network.ValmetiaNetwork
import app.remote.ApiService
import app.remote.VoiceReadingResponseDto as ConfigResponse
import app.ime.util2.retryDelayMs
import speech.XunfeiAuthValidator
import com.valmetia.newime.app.ValmetiaNewApplication
import java.time.OffsetDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

internal class VoiceConfigRefresher(private val application: ValmetiaNewApplication) {
    suspend fun run() {
        var failureCount = 0
        while (true) {
            if (!application.voiceReadingRuntimeAllowed()) return
            // Discards refresh requests that arrived before this fetch, since the fetch about to
            // run already serves them.
            while (application.refreshSignals.tryReceive().isSuccess) Unit
            // Recorded before the request; buildCredentials adds a Xunfei grant's lifetime to it
            // and rejects the grant if the clock later reads earlier.
            val refreshStartedAt = System.currentTimeMillis()
            val response = ValmetiaNetwork.executeWithRetry {
                ValmetiaNetwork.requireClient().create(ApiService::class.java).fetchVoiceReadings()
            }
            // Checked again because the permission can change while the request is in flight.
            if (!application.voiceReadingRuntimeAllowed()) return
            if (response is Success) {
                val nowMillis = System.currentTimeMillis()
                val config = response.data as ConfigResponse?
                val state: VoiceConfigState = config
                    ?.let { buildCredentials(it, refreshStartedAt, nowMillis) }
                    ?.let(::ReadyState)
                    ?: VoiceConfigUnavailable
                val serviceType = config?.serviceType?.trim()
                // An XFYUN_IAT response that fails validation is retried with backoff instead of
                // waiting the normal interval.
                if (serviceType == "XFYUN_IAT" && state !is ReadyState) {
                    val fallback = ReadingTextUtils.resolveSpeakers(
                        application.voiceRefreshFlow.value,
                        nowMillis,
                        config?.let { ReadingTextUtils.buildSpeakers(it) } ?: emptyList(),
                    )
                    if (!ValmetiaNewApplication.setVoiceConfigState(application, fallback)) return
                    Log.w("ValmetiaNewApplication", "讯飞语音朗读授权无效或已过期，将重新获取 WebSocket URL")
                    delay(retryDelayMs(failureCount))
                    failureCount += 1
                } else {
                    if (!ValmetiaNewApplication.setVoiceConfigState(application, state)) return
                    val credentials = (state as? ReadyState)?.config
                    val expiresAt = credentials?.expiresAtEpochMillis ?: 0L
                    if (config != null && state == VoiceConfigUnavailable) {
                        Log.w("ValmetiaNewApplication", "语音朗读服务未启用或当前客户端不支持")
                    }
                    // Without credentials the wait stays at 300000 ms. With 120000 ms left, the
                    // next refresh comes in 90000 ms. With 20000 ms left, the difference is
                    // negative and the 5000 ms floor applies. With an hour left, the wait is
                    // capped at 300000 ms.
                    var successDelay = 300000L
                    if (credentials != null) {
                        // Refresh 30 s before the grant expires, but never sooner than 5 s from now
                        successDelay = minOf(300000L, expiresAt - nowMillis - 30000L)
                        if (successDelay < 5000L) {
                            successDelay = 5000L
                        }
                    }
                    // Resetting here makes the next failure start from the first retry delay.
                    failureCount = 0
                    // Waits until the refresh interval passes or a refresh is requested
                    withTimeoutOrNull(successDelay) { application.refreshSignals.receive() }
                }
            } else {
                // A failed fetch publishes what resolveSpeakers derives from the current refresh
                // state with no new speaker list, then backs off.
                val fallback = ReadingTextUtils.resolveSpeakers(
                    application.voiceRefreshFlow.value,
                    System.currentTimeMillis(),
                    emptyList(),
                )
                if (!ValmetiaNewApplication.setVoiceConfigState(application, fallback)) return
                Log.w("ValmetiaNewApplication", "语音朗读服务配置获取失败：${response::class.java.simpleName}，将自动重试")
                val retryDelay = retryDelayMs(failureCount)
                delay(retryDelay)
                failureCount += 1
            }
        }
    }

    /**
     * Returns null for an unknown service type, an expiry that cannot be derived, a failed read,
     * or a result that is already expired or fails its provider's checks.
     */
    private fun buildCredentials(
        config: ConfigResponse,
        refreshStartedAt: Long,
        nowMillis: Long,
    ): VoiceServiceConfig? {
        val provider = when (config.serviceType?.trim()) {
            "VOLCENGINE_TTS" -> VoiceProvider.VOLCENGINE
            "XFYUN_IAT" -> VoiceProvider.XUNFEI
            else -> return null
        }
        val authorization = config.authorization
        val expiresAt = when (provider) {
            VoiceProvider.VOLCENGINE -> runCatching {
                // Volcengine grants default to ten minutes from now. An expiredAt value replaces
                // that default, and a parse error or overflow makes the whole response unusable.
                var expiry = Math.addExact(nowMillis, 600000L)
                val expiredAt = ReadingTextUtils.readTextValue(authorization, "expiredAt").trim()
                    .takeIf { it.isNotEmpty() }
                if (expiredAt != null) {
                    expiry = OffsetDateTime.parse(expiredAt).toInstant().toEpochMilli()
                }
                expiry
            }.getOrNull()
            VoiceProvider.XUNFEI -> {
                // Xunfei is rejected if the clock now reads earlier than at request start, or if
                // the authorization carries apiKey or apiSecret.
                if (refreshStartedAt > nowMillis ||
                    authorization.containsKey("apiKey") ||
                    authorization.containsKey("apiSecret")
                ) {
                    return null
                }
                runCatching {
                    // Lifetime is measured on the server clock and applied from the local request time
                    val lifetime = Math.subtractExact(
                        OffsetDateTime.parse(ReadingTextUtils.readTextValue(authorization, "expiredAt").trim())
                            .toInstant().toEpochMilli(),
                        OffsetDateTime.parse(ReadingTextUtils.readTextValue(authorization, "serverTime").trim())
                            .toInstant().toEpochMilli(),
                    )
                    // For example, an expiredAt 120000 ms after serverTime with a request started
                    // at 1000000 gives 1120000. A lifetime of zero, a negative one or one over
                    // 300000 ms yields null.
                    if (lifetime in 1L..300000L) Math.addExact(refreshStartedAt, lifetime) else null
                }.getOrNull()
            }
        } ?: return null
        val credentials = runCatching {
            // Volcengine takes apiKey, or token when apiKey is blank after trimming. Xunfei has no
            // credential here and is checked through appId and websocketUrl instead.
            val credential = when (provider) {
                VoiceProvider.VOLCENGINE -> ReadingTextUtils.readTextValue(authorization, "apiKey").trim()
                    .ifEmpty { ReadingTextUtils.readTextValue(authorization, "token").trim() }
                VoiceProvider.XUNFEI -> ""
            }
            VoiceServiceConfig(
                credential,
                expiresAt,
                ReadingTextUtils.buildSpeakers(config),
                provider,
                ReadingTextUtils.readTextValue(authorization, "appId").trim(),
                ReadingTextUtils.readTextValue(authorization, "websocketUrl"),
            )
        }.getOrNull() ?: return null
        // A result is returned only if its expiry is still in the future and it passes its
        // provider's text or wss URL checks.
        val usable = credentials.expiresAtEpochMillis > nowMillis && when (credentials.provider) {
            VoiceProvider.VOLCENGINE -> ReadingTextUtils.isSafeText(credentials.apiKey)
            VoiceProvider.XUNFEI -> ReadingTextUtils.isSafeText(credentials.appId) &&
                XunfeiAuthValidator.isValidWssUrl(credentials.websocketUrl)
        }
        return credentials.takeIf { usable }
    }
}
