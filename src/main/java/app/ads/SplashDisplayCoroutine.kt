/*
 * Runs the splash display. It first starts watching ad events for a close, then waits for a
 * lifecycle state the controller accepts and runs the launch action. If that action did not start
 * a display, the watcher is cancelled and the function returns. Otherwise the close event is raced
 * against a controller state SplashLaunchedCheck accepts, for at most 12 seconds. The outcome or
 * "timeout" is logged, and both watchers are cancelled.
 */
package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

internal suspend fun CoroutineScope.SplashDisplayCoroutine(
    activity: ComponentActivity,
    transformRef: Ref.ObjectRef<Deferred<*>?>,
    state: AdController,
    launchSource: Int,
    container: FrameLayout?,
) {
    val launched =
        async(start = CoroutineStart.UNDISPATCHED) {
            state.adEvents.first { SplashCloseFilter().execute(it) }
        }
    val resumeFlow = activity.lifecycle.currentStateFlow
    val displayStarted =
        resumeFlow.awaitResumeState(
            { lifecycleState -> state.shouldExecuteLaunchAction(lifecycleState, launchSource) },
        ) {
            SplashLaunchAction(state, activity, transformRef, container)()
        }
    // Whatever deferred the launch action stored in transformRef is cancelled and cleared on both
    // paths.
    transformRef.element?.cancel()
    transformRef.element = null
    if (!displayStarted) {
        launched.cancelAndJoin()
        return
    }
    val displayed =
        async(start = CoroutineStart.UNDISPATCHED) {
            awaitSplashDisplay(state)
        }
    try {
        val outcome =
            withTimeoutOrNull(12_000) {
                awaitSplashResult(launched, displayed)
            }
        AdSdkUtils.logDebug("splash.display result=${outcome ?: "timeout"}")
    } finally {
        // Both jobs are stopped whether the display finished, timed out or failed.
        launched.cancelAndJoin()
        displayed.cancelAndJoin()
    }
}

/** Waits for a lifecycle state the predicate accepts, then runs [block]. */
private suspend fun StateFlow<Lifecycle.State>.awaitResumeState(
    predicate: (Lifecycle.State) -> Boolean,
    block: suspend () -> Boolean,
): Boolean {
    // Because a StateFlow delivers its current value first, this returns at once when the current
    // state already passes.
    first(predicate)
    return block()
}

/** Suspends until the splash placement is idle again (its ad closed). */
private suspend fun awaitSplashDisplay(state: AdController) {
    state.state.first { SplashLaunchedCheck(it).check() }
}

/** The first of the close event and the idle placement to arrive. */
private suspend fun awaitSplashResult(launched: Deferred<*>, displayed: Deferred<*>): String =
    select {
        launched.onAwait { "closed" }
        displayed.onAwait { "idle" }
    }
