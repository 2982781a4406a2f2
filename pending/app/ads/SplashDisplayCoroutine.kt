package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

private suspend fun CoroutineScope.SplashDisplayCoroutine(
    activity: ComponentActivity,
    transformRef: Ref.ObjectRef<Job?>,
    state: AdLoader,
    launchSource: Int,
    container: FrameLayout,
) {
    // UNDISPATCHED runs this in the caller's frame until its first suspension, before the resume
    // wait starts.
    val launched =
        async(start = CoroutineStart.UNDISPATCHED) {
            HeaderContentLambda(state)
        }
    val resumeFlow = activity.lifecycle.currentStateFlow
    val displayStarted =
        resumeFlow.awaitResumeState(
            { lifecycleState -> state.shouldExecuteLaunchAction(lifecycleState, launchSource) },
            SplashLaunchAction,
        ) {
            showSplashContent(state, activity, transformRef, container)
        }
    // The transform job is cancelled and cleared whether or not the display started.
    transformRef.element?.cancel()
    transformRef.element = null
    // If the display never started, only the launched job exists, so it is the only one stopped.
    if (!displayStarted) {
        launched.cancelAndJoin()
        return
    }
    val displayed =
        async(start = CoroutineStart.UNDISPATCHED) {
            awaitSplashDisplay(state)
        }
    try {
        // The wait is capped at 12_000 ms (12 s). A null result is logged as "timeout".
        val outcome =
            withTimeoutOrNull(12_000) {
                awaitSplashResult(launched, displayed)
            }
        AdLogger2.debug("splash.display result=${outcome ?: "timeout"}")
    } finally {
        // Both jobs are stopped whether the display finished, timed out or failed.
        launched.cancelAndJoin()
        displayed.cancelAndJoin()
    }
}
