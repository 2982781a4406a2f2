/*
 * Builds a slider draft that follows an outside value and reports committed values through the
 * newest onCommit callback.
 */
package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.dispatch.SwitchCallback

@Composable
fun rememberSettingSliderDraft(
    value: Int,
    valueRange: IntRange,
    onCommit: (Int) -> Unit,
): IntStateWatcher {
    // The watcher outlives recompositions, so it reads the callback through this state to call the
    // latest onCommit, not the one captured at creation.
    val currentOnCommit = rememberUpdatedState(onCommit)
    // Recreated only when valueRange changes; a new value alone keeps the same watcher.
    val watcher = remember(valueRange) {
        IntStateWatcher(value, valueRange) { currentOnCommit.value(it) }
    }
    val owner = LocalLifecycleOwner.current
    val syncSaved = remember(watcher, value) { ActionLambda2(watcher, value, 1) }
    // The sync action is rebuilt when watcher or value changes and runs after each successful
    // composition.
    SideEffect { syncSaved() }
    LaunchedEffect(watcher) {
        // Collects slider interactions while the effect lives, restarting when the watcher is
        // replaced.
        SliderInteractionCollector(watcher).invoke(this)
    }
    // Leaving the page (stop or dispose) reports a value that was moved but not yet reported.
    @Suppress("UNCHECKED_CAST")
    DisposableEffect(owner, watcher, remember(watcher, owner) { SwitchCallback(5, owner, watcher) } as DisposableEffectScope.() -> DisposableEffectResult)
    return watcher
}
