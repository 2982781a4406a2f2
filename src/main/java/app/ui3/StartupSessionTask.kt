/*
 * Reads the business API base URL from the feature flags, normalizes it, then repeatedly publishes
 * business clients and ensures an auth session until one succeeds or the runtime may no longer
 * run. Progress lives in local variables: step 0 runs first and stores the normalized URL, and
 * step 1 repeats after it. Each failure path writes businessApiRuntime.state and sets the shared
 * ValmetiaNetwork.configFlow error only while clientFlow is null. After a successful session, run
 * marks the privacy runtime active and starts member sync, a voice service refresh and an
 * activation report in the given scope.
 */
package app.ui3

import android.util.Log
import app.config2.LoadingState
import app.config2.RemoteConfigHolder
import app.config2.UnavailableState
import app.ime.util2.retryDelayMs
import app.network.ApiUrls
import app.network.SessionStateException
import app.network.ValmetiaNetwork
import app.remote.AuthRepository
import app.remote.AuthSuccess
import app.remote.ErrorResult
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class StartupSessionTask(
    private val application: ValmetiaNewApplication,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        // resumeFrom selects the step and savedKey carries the normalized URL from step 0 into
        // step 1, so each call to run starts again from step 0.
        var resumeFrom = 0
        var savedKey: String? = null
        var retryCount = 0
        // Retries the session setup with a growing delay until the runtime has started or is no longer allowed
        while (true) {
            when (resumeFrom) {
                0 -> {
                    // first() suspends until the flags flow emits and then uses only that single
                    // value, so later flag changes do not affect this run.
                    val baseUrl = application.appContentRepository.observeFeatureFlags().first().networkConfig.businessApiBaseUrl
                    // A blank URL marks the runtime unavailable and ends run at once, with no
                    // retry.
                    if (baseUrl.isBlank()) {
                        application.businessApiRuntime.state.value = UnavailableState
                        if (ValmetiaNetwork.clientFlow.value == null) {
                            ValmetiaNetwork.configFlow.value =
                                SessionStateException("业务服务暂不可用，请稍后重试", null)
                        }
                        return
                    } else {
                        // runCatching turns a normalization exception into a failure that is
                        // handled like a blank URL, but keeps the throwable as the cause.
                        val normalizedBaseUrl = runCatching {
                            ApiUrls.normalizeBaseUrl(baseUrl)
                        }
                        normalizedBaseUrl.onFailure { throwable ->
                            application.businessApiRuntime.state.value = UnavailableState
                            if (ValmetiaNetwork.clientFlow.value == null) {
                                ValmetiaNetwork.configFlow.value =
                                    SessionStateException("业务服务暂不可用，请稍后重试", throwable)
                            }
                            return
                        }
                        savedKey = normalizedBaseUrl.getOrThrow()
                        retryCount = 0
                        resumeFrom = 1
                    }
                }
                1 -> {
                    // This check also ends the loop after a success, since success sets
                    // privacyRuntimeActive.
                    if (application.businessApiInitializationActive() || !application.privacyRuntimeAllowed()) {
                        return
                    }
                    val businessState = application.businessApiRuntime.state.value
                    // An already held config is left in place; any other state switches to
                    // LoadingState and clears configFlow while no client exists.
                    if (businessState !is RemoteConfigHolder) {
                        application.businessApiRuntime.state.value = LoadingState
                        if (ValmetiaNetwork.clientFlow.value == null) {
                            ValmetiaNetwork.configFlow.value = null
                        }
                    }
                    val authResult = try {
                        // savedKey is non-null here because step 1 is reached only after step 0
                        // has assigned it.
                        application.businessApiRuntime.publish(installBusinessClients(application, savedKey!!))
                        (application.accountRepositoryLazy.value as AuthRepository).ensureSession()
                    } catch (cause: CancellationException) {
                        throw cause
                    } catch (cause: Exception) {
                        // Any other exception becomes an ErrorResult carrying its message, or its
                        // class's simple name when there is none, so it takes the retry path.
                        ErrorResult(cause.message ?: cause.javaClass.simpleName)
                    }
                    when (authResult) {
                        is AuthSuccess -> {
                            // The allowed check and the flag write run under the application's
                            // monitor, so permission cannot be checked and then lost before the
                            // flag is set within that block.
                            synchronized(application) {
                                if (!application.privacyRuntimeAllowed()) {
                                    return
                                }
                                application.privacyRuntimeActive.value = true
                            }
                            application.startMemberSync()
                            application.requestVoiceReadingServiceRefresh()
                            // The activation report waits for the attribution SDK's start; it ends
                            // with this job when the privacy runtime stops.
                            coroutineScope.launch { ActivationReportCoroutine(application, NetworkReporter())() }
                            // Returning to step 1 hits the privacyRuntimeActive check and exits.
                            resumeFrom = 1
                        }
                        is ErrorResult -> {
                            // A held RemoteConfigHolder survives a failed attempt; only other
                            // states are replaced by UnavailableState.
                            if (application.businessApiRuntime.state.value !is RemoteConfigHolder) {
                                application.businessApiRuntime.state.value = UnavailableState
                                if (ValmetiaNetwork.clientFlow.value == null) {
                                    ValmetiaNetwork.configFlow.value =
                                        SessionStateException("业务服务暂不可用，请稍后重试", null)
                                }
                            }
                            Log.w("ValmetiaNewApplication", "业务接口初始化失败，将自动重试：" + authResult.message)
                            val retryDelay = retryDelayMs(retryCount)
                            // delay can be cancelled, so cancelling the scope during the wait ends
                            // run with a CancellationException.
                            delay(retryDelay)
                            // retryCount is reset in step 0 and incremented after the wait, so the
                            // nth failure waits retryDelayMs(n - 1).
                            retryCount++
                            resumeFrom = 1
                        }
                    }
                }
            }
        }
    }
}
