/*
 * Drag-end step for a reorderable list: converts the accumulated drag offset into a whole number
 * of rows, moves the item at startIndex by that many rows through SidebarSymbolsContent.moveRow,
 * and reports the new list via onMove. It always finishes by zeroing the offset and clearing
 * isDragging, whether or not anything moved.
 */
package app.ui.settings;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import app.math.MathUtils;
import app.util3.AppUtils2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UploadRecord implements Function0 {
    public final int startIndex;
    public final List items;
    public final Function1 onMove;
    public final MutableFloatState dragOffset;
    public final MutableIntState dragIndex;
    public final MutableState isDragging;

    public UploadRecord(
            int startIndex,
            List items,
            Function1 onMove,
            MutableFloatState dragOffset,
            MutableIntState dragIndex,
            MutableState isDragging) {
        this.startIndex = startIndex;
        this.items = items;
        this.onMove = onMove;
        this.dragOffset = dragOffset;
        this.dragIndex = dragIndex;
        this.isDragging = isDragging;
    }

    @Override
    public final Object invoke() {
        List items = this.items;
        int size = items.size();
        List tabLabels = SidebarSymbolsContent.tabLabels;
        float floatValue = this.dragOffset.getFloatValue();
        int intValue = this.dragIndex.getIntValue();
        int i = this.startIndex;
        int target;
        // Turn the drag distance into a number of rows and keep the target inside the list.
        if (i >= 0 && i < size && intValue > 0) {
            // Example: offset 150 over a divisor of 50 gives 3 rows; from index 1 in a three-item
            // list that is 4, clamped to 2.
            int moved = AppUtils2.roundFloatToInt(floatValue / intValue) + i;
            int lastIndex = size - 1;
            target = MathUtils.clamp(moved, 0, lastIndex);
        } else {
            // An out-of-range start, an empty list or a zero or negative divisor skip the division
            // and leave the item in place.
            target = i;
        }

        if (target != i) {
            // moveRow takes the row delta, not the target index.
            List listMoveRow = SidebarSymbolsContent.moveRow(items, i, target - i);
            this.onMove.invoke(listMoveRow);
        }

        this.dragOffset.setFloatValue(0.0f);
        this.isDragging.setValue(false);
        return Unit.INSTANCE;
    }
}
