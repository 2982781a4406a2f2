/*
 * Drives one load request for an inline placement and records each step in the attempt state
 * through reducer actions. A disabled placement detaches its container and is dismissed. Below
 * RESUMED, the placement is dismissed unless it is STARTED and a show has begun. A request starts
 * only when requestGeneration differs from requestedGeneration. It then checks shouldShowAd,
 * loads, and ends with RequestReady or RequestFinished tagged with that generation.
 */
package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.yield

private class ConsentVisibilityCoroutine(
    private val isEnabled: Boolean,
    private val consentHelper: AdController,
    private val activity: ComponentActivity,
    private val config: AdPlacement,
    private val containerView: MutableState<FrameLayout?>,
    private val uiStateHolder: MutableState<InlineAdAttemptState>,
    private val lifecycleState: State<Lifecycle.State>,
) {
    suspend fun run() {
        val dismissed = DismissedState
        if (!isEnabled) {
            containerView.value?.removeAllViews()
            containerView.value = null
            uiStateHolder.value = uiStateHolder.value.reduceAdState(dismissed)
            return
        }

        if (!lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)) {
            // A paused but still started screen with a show under way keeps its ad; anything
            // lower, such as CREATED, is dismissed.
            if (!lifecycleState.value.isAtLeast(Lifecycle.State.STARTED) || !uiStateHolder.value.showStarted) {
                containerView.value?.removeAllViews()
                uiStateHolder.value = uiStateHolder.value.reduceAdState(dismissed)
            }
            return
        }

        val activeGeneration = uiStateHolder.value.requestGeneration
        // For example, requestGeneration 3 with requestedGeneration 2 starts a request, while 3
        // and 3 means this generation was already handled.
        val shouldStart = uiStateHolder.value.requestedGeneration != activeGeneration
        if (!shouldStart) {
            return
        }

        if (uiStateHolder.value.requestedGeneration == null) {
            containerView.value?.removeAllViews()
        }
        val startedAction = RequestStarted(requestGeneration = activeGeneration)
        uiStateHolder.value = uiStateHolder.value.reduceAdState(reducerAction = startedAction)
        if (activeGeneration == 0) {
            yield()
        }

        if (!consentHelper.shouldShowAd(activity = activity)) {
            val finishedAction = RequestFinished(requestGeneration = activeGeneration)
            uiStateHolder.value = uiStateHolder.value.reduceAdState(reducerAction = finishedAction)
            return
        }

        var result = consentHelper.loadAd(activity = activity, config = config)
        // On AlreadyLoading it yields once and retries a single time if an ad is still wanted, and
        // takes the second result as final.
        if (result == AlreadyLoading) {
            yield()
            if (consentHelper.shouldShowAd(activity = activity)) {
                result = consentHelper.loadAd(activity = activity, config = config)
            }
        }

        // Only Skipped leads to RequestReady; every other outcome ends with RequestFinished.
        val nextAction = if (result == Skipped) {
            RequestReady(requestGeneration = activeGeneration)
        } else {
            RequestFinished(requestGeneration = activeGeneration)
        }
        uiStateHolder.value = uiStateHolder.value.reduceAdState(reducerAction = nextAction)
    }
}
