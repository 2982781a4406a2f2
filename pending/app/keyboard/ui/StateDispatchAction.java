/*
 * On invoke, reads the current ButtonEmphasis from valueState and passes it to
 * ListStateHolder.dispatch. Along with it go the controller, a StateInvoker over dispatchState and
 * a trailing 1. Kind 0 builds the StateInvoker with 1, and every other kind with 3. The state is
 * read when the action runs, not when it is built.
 */
package app.keyboard.ui;

import androidx.compose.runtime.State;

import app.ui2.ButtonEmphasis;
import app.ui2.StateInvoker;

import kotlin.jvm.functions.Function0;

public final class StateDispatchAction implements Function0 {
    public final int kind;
    public final ListStateHolder controller;
    public final State valueState;
    public final State dispatchState;

    public StateDispatchAction(ListStateHolder controller, State valueState, State dispatchState, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.valueState = valueState;
        this.dispatchState = dispatchState;
    }

    @Override
    public final Object invoke() {
        ButtonEmphasis value;
        ListStateHolder controller = this.controller;
        switch (this.kind) {
            case 0:
                value = (ButtonEmphasis) this.valueState.getValue();
                ListStateHolder.dispatch(controller, value, new StateInvoker(this.dispatchState, 1), 1);
                return f3.z_2.a;
            default:
                value = (ButtonEmphasis) this.valueState.getValue();
                ListStateHolder.dispatch(controller, value, new StateInvoker(this.dispatchState, 3), 1);
                return f3.z_2.a;
        }
    }
}
