package app.ui2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.valmetia.newime.core.ui.`SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1`

@Composable
fun rememberSettingSliderDraft(
    value: Int,
    valueRange: IntRange,
    onCommit: (Int) -> Unit,
): IntStateWatcher {
    // Lets the watcher always call the latest onCommit without being rebuilt.
    val currentOnCommit = rememberUpdatedState(onCommit)
    // Rebuilt only when the range changes. A new value alone keeps the same watcher.
    val watcher = remember(valueRange) {
        IntStateWatcher(value, valueRange) { currentOnCommit.value(it) }
    }
    val owner = LocalLifecycleOwner.current
    val syncSaved = remember(watcher, value) { ActionLambda2(watcher, value, 1) }
    SideEffect { syncSaved() }
    // Restarts only when the watcher is replaced.
    LaunchedEffect(watcher) {
        SliderInteractionCollector(watcher).invoke(this)
    }
    // Leaving the page (stop or dispose) reports a value that was moved but not yet reported.
    DisposableEffect(owner, watcher) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) watcher.notifyIfChanged()
        }
        owner.lifecycle.addObserver(observer)
        `SettingSliderDraftKt$rememberSettingSliderDraft$lambda$4$0$$inlined$onDispose$1`(owner, observer, watcher)
    }
    return watcher
}
