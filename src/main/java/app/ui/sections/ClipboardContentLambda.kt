package app.ui.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.settings.backup.UserSettings
import app.ui.settings.SliderRow
import app.ui2.IntStateWatcher
import app.util.range.FloatRange
import kotlin.math.roundToInt

/**
 * A card body of the clipboard settings page; [kind] 8 (the one the page uses) is the history
 * limit: a slider over 10..110 that moves the draft and reports it when a drag ends.
 */
class ClipboardContentLambda(
    val kind: Int,
    val limitState: IntStateWatcher,
    val settings: UserSettings,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(text = "历史记录上限", style = MaterialTheme.typography.titleMedium)
        // The slider is disabled while recording is off; the limit is kept.
        SliderRow(
            value = limitState.state.intValue,
            range = FloatRange(10f, 110f),
            onChanged = { limitState.state.intValue = it.roundToInt() },
            enabled = settings.clipboardListeningEnabled,
            onFinished = limitState::notifyIfChanged,
            interactionSource = limitState.interactionSource,
        )
    }
}
