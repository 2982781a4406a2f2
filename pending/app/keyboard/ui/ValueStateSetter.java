/*
 * Ends a swipe-selection gesture on a shared SwipeSelectorState and reports the outcome through
 * the Function1 held in a Compose State. The callback is read at call time, so the latest one is
 * used.
 */
package app.keyboard.ui;

import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ValueStateSetter implements Function0 {
    public final int classId;
    public final SwipeSelectorState selectorState;
    public final State valueState;

    public ValueStateSetter(SwipeSelectorState swipeSelectorState, State state, int i) {
        this.classId = i;
        this.selectorState = swipeSelectorState;
        this.valueState = state;
    }

    @Override
    public final Object invoke() {
        switch (this.classId) {
            // Case 0 cancels the gesture: it returns to idle, and the callback receives
            // SelectionDefaults.INSTANCE instead of the state.
            case 0:
                this.selectorState.state = IdleState.INSTANCE;
                ((Function1) this.valueState.getValue()).invoke(SelectionDefaults.INSTANCE);
                return Unit.INSTANCE;
            default:
                SwipeSelectorState swipeSelectorState = this.selectorState;
                float f = swipeSelectorState.startX;
                SwipeState current = swipeSelectorState.state;
                // Only a PressedState is changed; any other state is left alone and reported as it
                // is.
                PressedState pressedState = current instanceof PressedState ? (PressedState) current : null;
                if (pressedState != null) {
                    // A press that still counts as a click starts selecting from the default index.
                    if (pressedState.clickEligible) {
                        // startY takes the startX value read above, before the state switches to
                        // selecting.
                        swipeSelectorState.startY = f;
                        swipeSelectorState.state = new SelectingState(swipeSelectorState.defaultIndex);
                    } else {
                        swipeSelectorState.state = IdleState.INSTANCE;
                    }
                }
                ((Function1) this.valueState.getValue()).invoke(swipeSelectorState.state);
                return Unit.INSTANCE;
        }
    }
}
