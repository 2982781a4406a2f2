/*
 * Builds the accessibility semantics for the drag handle of the row at index: a one-based spoken
 * label plus custom move up and move down actions that pass a reordered list to callback.
 */
package app.ui.settings

import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions

internal class RowSemanticsBlock(
    private val index: Int,
    private val enabled: Boolean,
    private val rows: List<SideSymbolRow>,
    private val callback: (List<SideSymbolRow>) -> Unit,
) : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(semanticsPropertyReceiver: SemanticsPropertyReceiver) {
        semanticsPropertyReceiver.contentDescription = "第 ${index + 1} 项排序手柄"
        // Move up is offered only when editable and not the first row, and move down only when
        // editable and not the last, so index 0 of three rows gets only move down. Both actions
        // delegate to RowAction, whose move kinds return true, so each reports success.
        semanticsPropertyReceiver.customActions = listOfNotNull(
            if (enabled && index > 0) CustomAccessibilityAction(label = "上移", action = { RowAction(index, 1, rows, callback)() == true }) else null,
            if (enabled && index < rows.lastIndex) CustomAccessibilityAction(label = "下移", action = { RowAction(index, 2, rows, callback)() == true }) else null,
        )
    }
}
