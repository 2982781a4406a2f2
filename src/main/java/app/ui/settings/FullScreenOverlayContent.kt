/*
 * Snaps a swipe-to-dismiss state back to Settled, suspending on `reset` only when its current
 * value is something else.
 */
package app.ui.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue

@OptIn(ExperimentalMaterial3Api::class)
private suspend fun resetSwipeIfNotSettled(
    dismissState: SwipeToDismissBoxState,
) {
    if (dismissState.currentValue != SwipeToDismissBoxValue.Settled) {
        dismissState.reset()
    }
}
