/*
 * Clears a weekly purchase confirmation from member state, builds a deduplicated flow of
 * environment-tagged API URLs, launches eager collectors, maps values onto
 * PauseProfileBuilder.roundValues, and normalizes handwriting pause samples. The URL flow calls
 * buildApiUrl on each upstream emission and reads the holder's current value.
 */
package ads.support

import app.config2.BusinessApiState
import app.dispatch.HandwritingPauseSample
import app.dispatch.PauseProfileBuilder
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
import kotlin.math.abs

/** The rest of AdUtils waits in pending/ads/support/AdUtils.kt until its classes are in the build. */
object AdUtils {
    /**
     * 仅当待清理的确认与当前状态中的一致（或未指定）时才清除。
     */
    fun clearIfSame(
        current: MemberUiState,
        expected: WeeklyPurchaseConfirmation?,
    ): MemberUiState {
        // A null expected always clears; a mismatch returns the state unchanged, so any other
        // confirmation stays in place.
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
        // The upstream values are ignored and only trigger a recompute, since buildApiUrl reads
        // businessApi.state.value itself.
        val mergedApiFlow = combine(
            businessApi.state,
            runtime.events,
        ) { _, _ ->
            buildApiUrl(environment, businessApi)
        }.distinctUntilChanged()

        if (authRepository == null) return mergedApiFlow

        val mergedAuthFlow = authRepository.sessionState

        // Nothing is emitted until both flows have emitted once; later session changes pass
        // through only if the URL string differs.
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
        return "${environment.id}:$url"
    }

    fun launchUndispatched(flow: Flow<*>?, action: () -> Any?) {
        if (flow == null) return

        // UNDISPATCHED starts collecting on the caller's thread until the first suspension; the
        // scope is built per call and not returned.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch(start = CoroutineStart.UNDISPATCHED) {
            flow.collect { action() }
        }
    }

    internal fun pickTierValue(position: Int): Long {
        // Positions are clamped, so -3 gives the first value and too large a position gives the
        // last; an empty list throws because its indices range is empty.
        return PauseProfileBuilder.roundValues
            .get(position.coerceIn(PauseProfileBuilder.roundValues.indices))
    }

    internal fun findClosestIndex(x: Long): Int {
        if (PauseProfileBuilder.roundValues.isEmpty()) {
            throw NoSuchElementException()
        }
        var best = 0
        // x is clamped to first..last before comparing, and coerceIn throws if the first value
        // exceeds the last.
        var minDiff = abs(
            PauseProfileBuilder.roundValues[best] -
                x.coerceIn(PauseProfileBuilder.roundValues.first(), PauseProfileBuilder.roundValues.last()),
        )
        for (i in PauseProfileBuilder.roundValues.indices) {
            val diff = abs(
                PauseProfileBuilder.roundValues[i] -
                    x.coerceIn(PauseProfileBuilder.roundValues.first(), PauseProfileBuilder.roundValues.last()),
            )
            // Strict less-than keeps the lower index on ties: for values 10 and 20 with x 15,
            // index 0 is returned.
            if (diff < minDiff) {
                minDiff = diff
                best = i
            }
        }
        return best
    }

    internal fun isShortDelay(request: HandwritingPauseSample): Boolean {
        val delay = request.selectionReactionMillis
        // A null delay is not short, and exactly 250 ms counts as short.
        return delay != null && delay <= 250L
    }

    // 最多保留 128 项，负的延迟视为未设置
    internal fun sanitize(request: HandwritingPauseSample): HandwritingPauseSample {
        // take runs before filter, so only the first 128 gaps are inspected, and dropping
        // negatives among them can leave fewer than 128.
        val entries = request.gapsMillis.asSequence()
            .take(128)
            .filter { it >= 0L }
            .toList()
        val delay = request.selectionReactionMillis
        val validDelay = if (delay != null && delay >= 0L) delay else null
        return HandwritingPauseSample(entries, validDelay)
    }
}
