package app.ui2

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState
import coroutines.pause

class TransitionIdleWatcher(
    val transitionState: MutableTransitionState<Boolean>,
    val callbackHolder: MutableState<(() -> Unit)?>,
) {
    // Once the state has settled on hidden, runs the pending callback and shows again
    suspend fun watch() {
        // Returns unless the transition is idle and settled on hidden.
        if (!transitionState.isIdle || transitionState.currentState) return
        val cb = callbackHolder.value ?: return
        cb()
        pause()
        callbackHolder.value = null
        // Showing again makes later calls return early until the state has settled on hidden once
        // more.
        transitionState.targetState = true
    }
}
