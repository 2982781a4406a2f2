/*
 * Runs a fixed callback sequence when invoked, in one of two shapes chosen by which constructor
 * built it.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StateCallbackAction implements Function0 {
    public final int kind;
    public final Function0 onCancel;
    public final Function1 onResult;
    public final MutableState stateHolder;

    /**
     * Argument order picks the kind: result, state, cancel gives kind 1, while result, cancel,
     * state gives kind 0.
     */
    public StateCallbackAction(Function1 onResult, MutableState stateHolder, Function0 onCancel) {
        this.kind = 1;
        this.onResult = onResult;
        this.stateHolder = stateHolder;
        this.onCancel = onCancel;
    }

    public StateCallbackAction(Function1 onResult, Function0 onCancel, MutableState stateHolder) {
        this.kind = 0;
        this.onResult = onResult;
        this.onCancel = onCancel;
        this.stateHolder = stateHolder;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 reads the state as a String, hands it to onResult, then calls onCancel; a
                // non-String value fails the cast here with ClassCastException.
                String str = (String) this.stateHolder.getValue();
                this.onResult.invoke(str);
                this.onCancel.invoke();
                return Unit.INSTANCE;
            default:
                // Any other kind first sets the state to false, then reports true to onResult,
                // then calls onCancel, so the state is already cleared when both callbacks run.
                this.stateHolder.setValue(Boolean.FALSE);
                this.onResult.invoke(true);
                this.onCancel.invoke();
                return Unit.INSTANCE;
        }
    }
}
