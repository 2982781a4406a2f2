/*
 * Pointer-input block that, when enabled, runs Compose's long-press drag detector for one list row
 * and hands it four callbacks built over the same isDragging and dragOffset states. The end
 * callback, UploadRecord, divides the accumulated dragOffset by itemHeight to get a whole-row
 * move, then clears the drag state.
 */
package app.ui.settings;

import app.ui2.StateSetterLambda;

import app.keyboard.ui.TaskRunner;

import app.action.DragCancelLambda;

import androidx.compose.foundation.gestures.DragGestureDetectorKt;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function1;

public final class DragGestureHandler implements PointerInputEventHandler {
    public final boolean enabled;
    public final MutableState isDragging;
    public final int index;
    public final List items;
    public final Function1 onMove;
    public final MutableFloatState dragOffset;
    public final MutableIntState itemHeight;

    public DragGestureHandler(
            boolean enabled,
            MutableState isDragging,
            int index,
            List items,
            Function1 onMove,
            MutableFloatState dragOffset,
            MutableIntState itemHeight) {
        this.enabled = enabled;
        this.isDragging = isDragging;
        this.index = index;
        this.items = items;
        this.onMove = onMove;
        this.dragOffset = dragOffset;
        this.itemHeight = itemHeight;
    }

    @Override
    public final Object invoke(PointerInputScope scope, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        if (this.enabled) {
            // Arguments fill, in order, the start, end, cancel and drag slots of
            // detectDragGesturesAfterLongPress; itemHeight goes into the slot UploadRecord uses as
            // its divisor.
            Object obj = DragGestureDetectorKt.detectDragGesturesAfterLongPress(
                    scope,
                    new StateSetterLambda(this.isDragging, 17),
                    new UploadRecord(this.index, this.items, this.onMove, this.dragOffset, this.itemHeight, this.isDragging),
                    new TaskRunner(8, this.dragOffset, this.isDragging),
                    new DragCancelLambda(this.dragOffset, 8),
                    continuation);
            // A suspended detector returns the marker so the coroutine machinery resumes this
            // block later; otherwise execution falls through.
            if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return obj;
            }
        }

        // A disabled row installs no detector and completes at once.
        return unit;
    }
}
