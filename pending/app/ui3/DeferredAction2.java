/*
 * A Function0 whose invoke behaviour depends on kind. Kinds 0 to 2 act on a callback, a
 * MutableState and a flag. Any other kind forwards to NavController.NavControllerNavigatorState.b
 * with the navigator state, back stack entry and flag. The first constructor takes kind as an
 * argument. The second always sets kind to 3, so it reaches the default branch, where target and
 * payload are cast to the navigator types.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredAction2 implements Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;
    public DeferredAction2(boolean z, Function0 function0, MutableState mutableState, int i) {
        this.kind = i;

        this.flag = z;

        this.target = function0;

        this.payload = mutableState;

    }

    public DeferredAction2(NavController.NavControllerNavigatorState navControllerNavigatorState, NavBackStackEntry navBackStackEntry, boolean z) {
        this.kind = 3;

        this.target = navControllerNavigatorState;

        this.payload = navBackStackEntry;

        this.flag = z;

    }

    public final Object invoke() {
        switch (kind) {
            case 0:
                MutableState mutableState = (MutableState) payload;
                PurchaseState purchaseState = (PurchaseState) mutableState.getValue();
                // Case 0 acts only when the state is Offering and flag is false. In that case the
                // state moves to Consumed and the callback runs. A true flag or any other state
                // leaves everything unchanged.
                if (purchaseState != PurchaseState.Offering || !flag) {
                    if (purchaseState == PurchaseState.Offering) {
                        // The state is set to Consumed before the callback runs. A second invoke
                        // of the same action then finds it no longer Offering and does nothing.
                        mutableState.setValue(PurchaseState.Consumed);
                        Function0 function0 = (Function0) target;

                        function0.invoke();
                    }
                }
                break;
            case 1:
                boolean z = flag;
                Function0 function02 = (Function0) target;
                MutableState mutableState2 = (MutableState) payload;
                // Cases 1 and 2 behave the same way. A true flag sets the state to true instead of
                // running the callback. A false flag runs only the callback.
                if (z) {
                    mutableState2.setValue(Boolean.TRUE);
                } else {

                    function02.invoke();
                }
                break;
            case 2:
                boolean z2 = flag;
                Function0 function03 = (Function0) target;
                MutableState mutableState3 = (MutableState) payload;
                if (z2) {
                    mutableState3.setValue(Boolean.TRUE);
                } else {

                    function03.invoke();
                }
                break;
            default:
                // This branch returns the navigator method's own result instead of Unit.
                return NavController.NavControllerNavigatorState.b((NavController.NavControllerNavigatorState) target, (NavBackStackEntry) payload, flag);
        }

        return Unit.INSTANCE;

    }
}
