/*
 * Preloads the app-launch splash ad when needed, then shows it, returning true only when the show
 * starts. A placement already at LoadResultPending skips preloading, and one already showing
 * returns false. Otherwise consentFlow runs asynchronously on the host scope, its Deferred is
 * stored in holder, and the action waits for it. Each preload and show outcome is logged with a
 * short label.
 */
package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

class SplashLaunchAction(
    private val host: AdController,
    private val activity: ComponentActivity,
    private val holder: Ref.ObjectRef<Deferred<*>?>,
    private val container: FrameLayout?,
) {
    suspend operator fun invoke(): Boolean {
        val placement = AdPlacement.SPLASH_APP_LAUNCH
        // getValue throws NoSuchElementException if placements has no SPLASH_APP_LAUNCH entry.
        val ready = host.state.value.placements.getValue(placement)

        val preloadReady = when (ready) {
            LoadResultPending -> true
            PlacementShowing -> return false
            else -> {
                // Only a null result from checkActivityState starts a preload. Any other result
                // skips the preload and leads to the host_inactive return below.
                val preloadJob = if (host.checkActivityState(activity, false) == null) {
                    host.scope.async {
                        host.consentFlow(
                            activity = activity,
                            contentRepository = placement,
                            adRepository = AdRequestContext()
                        )
                    }
                } else {
                    null
                }
                if (preloadJob == null) {
                    AdSdkUtils.logDebug("splash.preload result=host_inactive")
                    return false
                }

                // Hand the preload job to the caller before waiting on it.
                holder.element = preloadJob
                // If the Deferred is cancelled while waiting, await throws CancellationException
                // instead of returning an outcome.
                val result = preloadJob.await()
                // Every preload result gets a log label, but only a loaded ad (Skipped, AlreadyLoaded) counts as ready.
                val preloadResult = when (result) {
                    LoadOutcome2.Skipped, AlreadyLoaded -> "ready"
                    is ShowBlocked -> "rejected:${result.reason}"
                    is FailedWithCode2 -> "failed:${result.errorCode}"
                    AdLoadCanceled, AlreadyLoading -> "failed:$result"
                    LoadOutcome2.Timeout -> "timeout"
                    LoadOutcome2.ConfigFlow -> "unsupported"
                    LoadOutcome2.Stale -> "invalidated"
                }
                AdSdkUtils.logDebug("splash.preload result=$preloadResult")
                // For example, Timeout logs "timeout" and makes preloadReady false, so the check
                // below returns before any show.
                result == LoadOutcome2.Skipped || result == AlreadyLoaded
            }
        }
        if (!preloadReady) return false

        // ShowNotReady, ShowBlocked and ShowError are logged but all return false. Only
        // ShowStarted returns true.
        val showResult = host.show(
            activity = activity,
            placement = placement,
            container = container,
        )
        val showOutcome = when (showResult) {
            ShowStarted -> "started"
            ShowNotReady -> "not_ready"
            is ShowBlocked -> "rejected:${showResult.reason}"
            is ShowError -> "failed"
        }
        AdSdkUtils.logDebug("splash.show result=$showOutcome")
        return showResult == ShowStarted
    }
}
