/*
 * Supplies one of two pointer-input behaviours, chosen by the constructor used. Variant 0 runs
 * TapStateSetter for each gesture with the captured Long and pressed state. Variant 1 detects
 * drags with four callbacks that all share the pressed state. invoke returns the suspension marker
 * while the detector is suspended and Unit once it completes.
 */
package app.keyboard.ui;

import androidx.compose.foundation.gestures.DragGestureDetectorKt;
import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import app.action.ActionLambda;
import feature.mine.ui.StateResetAction;
import app.ui2.StateSetterLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class PointerGestureHandler implements PointerInputEventHandler {
    public final int variant;
    public final MutableState pressedState;
    public final Object state;

    public PointerGestureHandler(MutableState mutableState, MutableState mutableState2) {
        this.variant = 1;
        this.pressedState = mutableState;
        this.state = mutableState2;
    }

    /**
     * The Long sits in state, which is typed Object so it can also hold the second MutableState of
     * variant 1.
     */
    public PointerGestureHandler(Long l, MutableState mutableState) {
        this.variant = 0;
        this.state = l;
        this.pressedState = mutableState;
    }

    @Override // androidx.compose.ui.input.pointer.PointerInputEventHandler
    public final Object invoke(PointerInputScope pointerInputScope, Continuation continuation) {
        switch (this.variant) {
            case 0:
                MutableState mutableState = this.pressedState;
                Object objAwaitEachGesture = ForEachGestureKt.awaitEachGesture(pointerInputScope, new TapStateSetter((Long) this.state, mutableState, null), continuation);
                return objAwaitEachGesture != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : objAwaitEachGesture;
            default:
                MutableState mutableState2 = this.pressedState;
                StateSetterLambda stateSetterLambda = new StateSetterLambda(mutableState2, 16);
                MutableState mutableState3 = (MutableState) this.state;
                // The callbacks go in detectDragGestures order: start, end, cancel, then each drag
                // movement. Only the end callback also sees the second state.
                Object objDetectDragGestures = DragGestureDetectorKt.detectDragGestures(pointerInputScope, stateSetterLambda, new DialogComposables(3, mutableState3, mutableState2), new StateResetAction(mutableState2, 4), new ActionLambda(mutableState2, 7), continuation);
                return objDetectDragGestures != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : objDetectDragGestures;
        }
    }
}
