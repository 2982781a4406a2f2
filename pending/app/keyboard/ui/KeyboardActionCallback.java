/*
 * Closes a swipe-selection preview. On each call it resets the selection through the click
 * callback held in a Compose State, takes a SwipeResult from the shared SwipeSelectorState and
 * hands it to the dispatcher. The State is read at call time, so the latest callback is used
 * rather than the one current at construction.
 */
package app.keyboard.ui;

import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeyboardActionCallback implements Function0 {
    // 0 always resolves the swipe; otherwise only a pressed controller does
    public final int $$default;
    public final State $onClickState;
    public final CallbackDispatcher $onPreviewClose;
    public final SwipeSelectorState $controller;

    public KeyboardActionCallback(State onClickState, CallbackDispatcher onPreviewClose, SwipeSelectorState controller, int default$) {
        this.$$default = default$;
        this.$onClickState = onClickState;
        this.$onPreviewClose = onPreviewClose;
        this.$controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.$$default) {
            case 0: {
                ((Function1) this.$onClickState.getValue()).invoke(SelectionDefaults.INITIAL);
                SwipeResult result = this.$controller.resolveResult();
                this.$onPreviewClose.invoke(result);
                return Unit.INSTANCE;
            }
            default: {
                ((Function1) this.$onClickState.getValue()).invoke(SelectionDefaults.INITIAL);
                SwipeResult result;
                // A controller in any other state is forced to ReleasedState and reports DragIdle
                // instead of resolving a result.
                if (this.$controller.state instanceof PressedState) {
                    result = this.$controller.resolveResult();
                } else {
                    this.$controller.state = ReleasedState.INSTANCE;
                    result = DragIdle.INSTANCE;
                }
                this.$onPreviewClose.invoke(result);
                return Unit.INSTANCE;
            }
        }
    }
}
