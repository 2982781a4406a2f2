/*
 * Runs one splash display attempt, logs how it ended, reports the splash placement, then calls the
 * current done callback unless the attempt was cancelled.
 */
package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.State
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import app.ads.AdSdkUtils.logDebug

internal suspend fun SplashLaunchJob(
    controller: AdController,
    activity: ComponentActivity,
    attemptSeq: Int,
    currentOnDone: State<() -> Unit>,
    adContainerView: FrameLayout?,
) {
    // The display coroutine may fill this holder with a deferred job, so that the finally block
    // can cancel it.
    val deferredJob = Ref.ObjectRef<Deferred<*>?>()

    try {
        coroutineScope {
            SplashDisplayCoroutine(activity, deferredJob, controller, attemptSeq, adContainerView)
        }
    } catch (e: CancellationException) {
        logDebug("splash.attempt result=cancelled")
        throw e
    } catch (e: Throwable) {
        logDebug("splash.attempt result=error type=${e::class.java.simpleName}")
    } finally {
        // Always release the pending job and report the placement, whatever the outcome.
        deferredJob.element?.cancel()
        controller.emitPlacementEvent(AdPlacement.SPLASH_APP_LAUNCH)
    }

    logDebug("splash.attempt finished")
    // The State is read at call time, so the latest callback is the one invoked.
    currentOnDone.value.invoke()
}
