/*
 * Builds a semantics block that sets the content description and a state label. Mode 0 describes a
 * selectable item and also sets the selected flag. Any other mode describes an on/off toggle.
 */
package app.keyboard.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.stateDescription

internal class SemanticsDescriptor(
    private val description: String,
    private val selected: Boolean,
    private val mode: Int
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (mode) {
        0 -> {
            receiver.contentDescription = description
            receiver.stateDescription = if (selected) "已选择" else "未选择"
            receiver.selected = selected
        }
        else -> {
            receiver.contentDescription = description
            // In this mode, selected only changes the spoken on/off label, and the selected
            // property is left unset.
            receiver.stateDescription = if (selected) "已开启" else "已关闭"
        }
        }
    }
}
