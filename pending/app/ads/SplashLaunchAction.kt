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
    private val container: FrameLayout,
) {
    /**
     * Returns true only when the splash ad starts showing. A blocked placement, an inactive host,
     * a preload that is not ready, or any other show result gives false.
     */
    suspend operator fun invoke(): Boolean {
        val placement = AdPlacement.SPLASH_APP_LAUNCH
        // getValue throws if the placements map has no splash entry.
        val ready = host.readonlyState.value.placements.getValue(placement)

        // A LoadReady placement skips preload and goes straight to show.
        val preloadReady = when (ready) {
            is LoadReady -> true
            is LoadBlocked -> return false
            else -> {
                // Preload starts only when checkActivityState returns null.
                val preloadJob = if (AdController.checkActivityState(activity, false) == null) {
                    host.scope.async {
                        ConsentFlowCoroutine(
                            host = host,
                            activity = activity,
                            placement = placement,
                            ext = AdRequestContext()
                        ).run()
                    }
                } else {
                    null
                }
                if (preloadJob == null) {
                    AdSdkUtils.logAdDiagnostic("splash.preload result=host_inactive")
                    return false
                }

                // Hand the preload job to the caller before waiting on it.
                holder.element = preloadJob
                // If the job is cancelled or fails, await rethrows.
                val result = preloadJob.await()
                // Every preload result gets a log label, but only PreloadReady counts as ready.
                val preloadResult = when (result) {
                    is PreloadReady -> "ready"
                    is PreloadRejected -> "rejected:${result.reason}"
                    is ConsentOk -> "failed:${result.code}"
                    is SdkReady -> "timeout"
                    is LoadBlocked2 -> "unsupported"
                    is LoadBlocked3 -> "invalidated"
                }
                AdSdkUtils.logAdDiagnostic("splash.preload result=$preloadResult")
                result is PreloadReady
            }
        }
        if (!preloadReady) return false

        val showResult = AdController.show(
            host = host,
            activity = activity,
            placement = placement,
            container = container,
        )
        val showOutcome = when (showResult) {
            is AppThemeLocals -> "started"
            is ShowNotReady -> "not_ready"
            is RejectedResult -> "rejected:${showResult.reason}"
            is FailedResult2 -> "failed"
        }
        AdSdkUtils.logAdDiagnostic("splash.show result=$showOutcome")
        return showResult is AppThemeLocals
    }
}
