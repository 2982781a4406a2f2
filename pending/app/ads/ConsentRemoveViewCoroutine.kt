/*
 * Shows an ad that is ready into the current container and records the result. ConsentOk reduces
 * the attempt state with AcceptedState; any other result clears the container and reduces with
 * DeclinedState. It returns without acting if there is no container, the state is not ready, a
 * show has already started, or the lifecycle is below RESUMED.
 */
package app.ads

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle

private class ConsentRemoveViewCoroutine(
    private val consentHelper: AdController,
    private val activity: ComponentActivity,
    private val config: AdPlacement,
    private val containerView: MutableState<FrameLayout?>,
    private val uiStateHolder: MutableState<InlineAdAttemptState>,
    private val lifecycleState: State<Lifecycle.State>,
) {
    suspend fun run() {
        val container = containerView.value ?: return
        // Checking showStarted stops a repeated run from calling show twice for the same attempt.
        if (!uiStateHolder.value.readyToShow ||
            uiStateHolder.value.showStarted ||
            !lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            return
        }

        when (consentHelper.show(activity, config, container)) {
            ConsentOk -> {
                uiStateHolder.value = uiStateHolder.value.reduceAdState(AcceptedState)
            }

            else -> {
                container.removeAllViews()
                uiStateHolder.value = uiStateHolder.value.reduceAdState(DeclinedState)
            }
        }
    }
}
