/*
 * On invoke, sends the callback a new SwitchKeyboard for the stored InputMethod with false as its
 * second argument. kind selects a switch branch, and every branch builds and sends the same
 * request.
 */
package app.keyboard.ui;

import app.dispatch.InputMethod;
import app.dispatch.SwitchKeyboard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class HandlerAction implements Function0 {
    public final int kind;
    public final Function1 callback;
    /**
     * Target input method; a fresh SwitchKeyboard wraps it on each invoke.
     */
    public final InputMethod value;

    public HandlerAction(Function1 callback, InputMethod value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        f3.z_2 unit = f3.z_2.a;
        InputMethod method = this.value;
        Function1 callback = this.callback;
        switch (this.kind) {
            case 0:
                callback.invoke(new SwitchKeyboard(method, false));
                return unit;
            default:
                callback.invoke(new SwitchKeyboard(method, false));
                return unit;
        }
    }
}
