/*
 * Draws one editable side symbol row: a text field for the entry's symbol and a handle that
 * reorders rows by long-press drag or by accessibility actions. Every edit or move is reported by
 * passing a complete new list to onMove rather than changing rows in place. The drag position
 * lives in three states owned by the caller: dragging, dragOffset, and dragIndex, which is -1 when
 * no drag is active.
 */
package app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ime.util.ImeMath

/** Foreground of a side symbol row: an editable symbol field and a drag handle for reordering. */
@Composable
internal fun RowScope.SideSymbolRowContent(
    row: SideSymbolRow,
    onMove: (List<SideSymbolRow>) -> Unit,
    rows: List<SideSymbolRow>,
    index: Int,
    editable: Boolean,
    dragIndex: MutableIntState,
    dragging: MutableState<Boolean>,
    dragOffset: MutableFloatState,
) {
    Row(
        modifier = Modifier.fillMaxWidth().background(color = Color(ImeMath.currentColors().colors.surface)).padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each keystroke copies the list and replaces only the entry at index with a copy holding
        // the new symbol, so other rows and the caller's list stay untouched. index must be a
        // valid position in rows, or the set call throws. The transparent containers and hidden
        // unfocused indicator let the row's surface colour show through.
        TextField(
            value = row.entry.symbolValue,
            onValueChange = { value: String ->
                onMove(rows.toMutableList().also { list: MutableList<SideSymbolRow> ->
                    list.set(index, list[index].copy(entry = list[index].entry.copy(symbolValue = value)))
                })
            },
            modifier = Modifier.weight(1f),
            enabled = editable,
            label = { Text("符号") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                focusedIndicatorColor = MaterialTheme.colorScheme.primary,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            ),
        )
        // The icon has no description of its own because RowSemanticsBlock supplies one. That
        // block is remembered against index, editable, onMove and rows, so its actions always act
        // on the current list.
        Icon(
            imageVector = Icons.Rounded.DragHandle,
            contentDescription = null,
            modifier = Modifier.size(48.dp).clip(CircleShape)
                .semantics(properties = remember(index, editable, onMove, rows) { RowSemanticsBlock(index, editable, rows, onMove) })
                .pointerInput(editable, index, rows) {
                    // The gesture block restarts whenever editable, index or rows change. When the
                    // row is not editable it returns at once, so long presses on the handle do
                    // nothing.
                    if (!editable) return@pointerInput
                    // Drag start records this row as the dragged one and clears the offset. End
                    // and cancel both reset the index to -1 and the offset to 0, so no stale drag
                    // state remains.
                    detectDragGesturesAfterLongPress(
                        onDragStart = {
                            dragging.value = true; dragOffset.floatValue = 0f; dragIndex.intValue = index
                        },
                        onDragEnd = {
                            dragging.value = false; dragOffset.floatValue = 0f; dragIndex.intValue = -1
                        },
                        onDragCancel = {
                            dragging.value = false; dragOffset.floatValue = 0f; dragIndex.intValue = -1
                        },
                        onDrag = { _, dragAmount ->
                            dragOffset.floatValue += dragAmount.y
                            // Dragging past one handle height moves the row by one position.
                            val threshold = size.height.toFloat()
                            val idx = dragIndex.intValue
                            if (dragOffset.floatValue > threshold && idx < rows.lastIndex) {
                                // After a downward step the tracked index follows the row and the
                                // offset starts again at zero, so each further position needs
                                // another full handle height. For example, with a height of 48 px,
                                // drags of 30 and then 25 reach 55, which moves row 2 to 3 and
                                // resets to 0.
                                onMove(rows.moveRow(idx, 1))
                                dragIndex.intValue = idx + 1; dragOffset.floatValue = 0f
                            } else if (dragOffset.floatValue < -threshold && idx > 0) {
                                // This mirrors the downward step. On the first row an upward drag,
                                // like a downward drag on the last row, keeps adding to the offset
                                // without moving anything.
                                onMove(rows.moveRow(idx, -1))
                                dragIndex.intValue = idx - 1; dragOffset.floatValue = 0f
                            }
                        },
                    )
                }
                .padding(8.dp),
            tint = if (editable) Color(ImeMath.currentColors().colors.onSurfaceVariant) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
        )
    }
}
