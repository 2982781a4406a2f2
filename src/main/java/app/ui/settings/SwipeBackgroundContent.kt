/*
 * Fills the area uncovered beneath a swiped side symbol row with the error container colour,
 * placing a delete button at the end. Pressing that button runs RowAction kind 0, which passes
 * onRowsChange the list without the row at index.
 */
package app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.misc.rememberInteractionHapticClick
import app.ui2.ButtonEmphasis

/** Background behind a side symbol row; shows the delete button while the row is swiped towards the start. */
@Composable
internal fun RowScope.SwipeBackgroundContent(
    swipeState: SwipeToDismissBoxState,
    enabled: Boolean,
    onRowsChange: (List<SideSymbolRow>) -> Unit,
    rows: List<SideSymbolRow>,
    index: Int,
) {
    Box(
        modifier = Modifier.fillMaxSize().background(color = MaterialTheme.colorScheme.errorContainer).padding(end = 6.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // Checking both the target and the current value keeps the button visible while the swipe
        // heads towards end-to-start and after it has settled there. A swipe in the other
        // direction shows only the coloured background.
        if (swipeState.targetValue == SwipeToDismissBoxValue.EndToStart || swipeState.currentValue == SwipeToDismissBoxValue.EndToStart) {
            // Keyed on onRowsChange, rows and index, so a click always removes the row at the
            // current index from the current list.
            val deleteAction = remember(onRowsChange, rows, index) { RowAction(index, 0, rows, onRowsChange) }
            TextButton(
                onClick = rememberInteractionHapticClick(ButtonEmphasis.STRONG, enabled) { deleteAction() },
                enabled = enabled,
            ) { Text(text = "\u5220\u9664") }
        }
    }
}
