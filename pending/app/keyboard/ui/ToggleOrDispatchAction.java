/*
 * When enabled, invoke only sets visibleState to true. Otherwise it reads the current
 * ButtonEmphasis from valueState and hands it to ListStateHolder.dispatch. With it go the
 * controller, a StateInvoker over dispatchState built with 2, and a trailing 1. The flag is fixed
 * at construction, so each instance always takes the same branch.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import app.ui2.ButtonEmphasis;
import app.ui2.StateInvoker;

import kotlin.jvm.functions.Function0;

public final class ToggleOrDispatchAction implements Function0 {

    public final boolean enabled;

    public final ListStateHolder controller;

    public final MutableState visibleState;

    public final State valueState;

    public final State dispatchState;

    public ToggleOrDispatchAction(boolean enabled, ListStateHolder controller, MutableState visibleState, State valueState, State dispatchState) {
        this.enabled = enabled;
        this.controller = controller;
        this.visibleState = visibleState;
        this.valueState = valueState;
        this.dispatchState = dispatchState;
    }

    @Override
    public final Object invoke() {
        if (this.enabled) {
            this.visibleState.setValue(Boolean.TRUE);
        } else {
            ButtonEmphasis value = (ButtonEmphasis) this.valueState.getValue();
            ListStateHolder.dispatch(this.controller, value, new StateInvoker(this.dispatchState, 2), 1);
        }
        return f3.z_2.a;
    }
}
