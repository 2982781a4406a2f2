/*
 * Click action that clears a MutableState to null and then passes a fixed string to a callback.
 * All three branches of the caseIndex switch do the same thing, so the index does not change the
 * outcome.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ClearAndInvokeAction implements Function0 {
    public final int caseIndex;
    public final Function1 callback;
    public final String argument;
    public final MutableState state;

    public ClearAndInvokeAction(Function1 callback, String argument, MutableState state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.argument = argument;
        this.state = state;
    }

    public final Object invoke() {
        switch (this.caseIndex) {
            case 0 -> {
                // The state is cleared before the callback runs. The callback therefore already
                // sees null, and any value it writes into the state stays.
                this.state.setValue(null);
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            }
            case 1 -> {
                this.state.setValue(null);
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            }
            default -> {
                this.state.setValue(null);
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            }
        }
    }
}
