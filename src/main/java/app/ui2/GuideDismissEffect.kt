/*
 * Runs the stored dismiss callback only once the guide's transition is idle and hidden, then
 * clears it and shows the guide again.
 */
package app.ui2

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.yield

internal suspend fun GuideDismissEffect(
    visibleState: MutableTransitionState<Boolean>,
    dismissAction: MutableState<(() -> Unit)?>,
) {
    if (!visibleState.isIdle || visibleState.currentState) return
    val currentDismissAction = dismissAction.value ?: return
    currentDismissAction()
    yield()
    dismissAction.value = null
    visibleState.targetState = true
}
