/*
 * Function0 that calls a wrapped action unless suppressed is true, then returns Unit. Both
 * branches of the switch on index do the same thing, so index does not change the outcome.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalInvoke implements Function0 {
    public final boolean suppressed;
    public final Function0 action;
    public final int index;

    public ConditionalInvoke(boolean suppressed, Function0 action, int index) {
        this.index = index;
        this.suppressed = suppressed;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                boolean suppressed = this.suppressed;
                Function0 action = this.action;
                // suppressed=false runs the action and true skips it; either way the caller gets
                // Unit.
                if (!suppressed) {
                    action.invoke();
                }
                return Unit.INSTANCE;
            default:
                boolean suppressed2 = this.suppressed;
                Function0 action2 = this.action;
                if (!suppressed2) {
                    action2.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
