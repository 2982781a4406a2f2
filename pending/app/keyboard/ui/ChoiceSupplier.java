/*
 * Zero-argument callback that passes one of two actions from a ChoiceControls object to onSelect,
 * chosen by the phase fixed at construction.
 */
package app.keyboard.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChoiceSupplier implements Function0 {

    /**
     * Chooses the action: 0 passes deleteAction, and any other value, such as 1 or -1, passes
     * retryAction.
     */
    private final int phase;

    public final /* synthetic */ ChoiceControls $toolbarState;

    public final /* synthetic */ Function1 $onSelect;

    public ChoiceSupplier(Function1 onSelect, ChoiceControls toolbarState, int phase) {
        this.phase = phase;
        this.$onSelect = onSelect;
        this.$toolbarState = toolbarState;
    }

    @Override
    public final Object invoke() {
        switch (this.phase) {
        case 0: {
            // The action field is read when the callback runs, not when it is built.
            this.$onSelect.invoke(this.$toolbarState.deleteAction);
            return Unit.INSTANCE;
        }
        default: {
            this.$onSelect.invoke(this.$toolbarState.retryAction);
            return Unit.INSTANCE;
        }
        }
    }
}
