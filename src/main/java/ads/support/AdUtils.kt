package ads.support

import app.config2.BusinessApiState
import app.config2.WeeklyPurchaseConfirmation
import app.member.MemberUiState
import app.config2.RemoteConfigHolder
import app.config2.StateHolder
import app.environment.Environment
import app.remote.AuthRepository
import image.cache.ImageCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** The rest of AdUtils waits in pending/ads/support/AdUtils.kt until its classes are in the build. */
object AdUtils {
    /**
     * 仅当待清理的确认与当前状态中的一致（或未指定）时才清除。
     */
    fun clearIfSame(
        current: MemberUiState,
        expected: WeeklyPurchaseConfirmation?,
    ): MemberUiState {
        if (expected != null && current.weeklyActivityConfirmation != expected) {
            return current
        }
        return current.copy(
            weeklyActivityConfirmation = null,
        )
    }

    fun createFlow(
        environment: Environment,
        businessApi: StateHolder,
        runtime: ImageCache.Runtime,
        authRepository: AuthRepository?,
    ): Flow<String> {
        // combine emits only after both sources have emitted once. The emitted values are ignored,
        // and the URL is rebuilt from businessApi.state each time.
        val mergedApiFlow = combine(
            businessApi.state,
            runtime.events,
        ) { _, _ ->
            buildApiUrl(environment, businessApi)
        }.distinctUntilChanged()

        if (authRepository == null) return mergedApiFlow

        val mergedAuthFlow = authRepository.sessionState

        // No URL is emitted until the auth flow has produced a value. After that, an auth change
        // alone leaves apiUrl the same, so distinctUntilChanged drops it.
        return combine(mergedApiFlow, mergedAuthFlow) { apiUrl, _ ->
            apiUrl
        }.distinctUntilChanged()
    }

    // 优先使用下发的接口地址，否则按环境域名拼接
    fun buildApiUrl(environment: Environment, businessApi: StateHolder): String {
        val value: BusinessApiState = businessApi.state.value
        val custom = value as? RemoteConfigHolder
        // Any state other than RemoteConfigHolder falls back to the host-based URL.
        val url = custom?.businessApiBaseUrl ?: "https://${environment.host}/api/open/"
        // The result has the form "<environment id>:<url>".
        return "${environment.id}:$url"
    }

    fun launchUndispatched(flow: Flow<*>?, action: () -> Any?) {
        if (flow == null) return

        // The collector starts on the caller's thread and runs until its first suspension. Later
        // work runs on Dispatchers.IO.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            flow.collect { action() }
        }
    }
}
