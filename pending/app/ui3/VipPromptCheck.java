/*
 * Coroutine body that may open the input method picker through SetupScreens.openInputMethodPicker,
 * passing shownState along. The enabled and allowed flags are fixed at construction. The IME
 * status from vipState, the visibility flag and the shown flag are read each time the body runs,
 * so a relaunch sees their latest values.
 */
package app.ui3;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VipPromptCheck extends SuspendLambda implements Function2 {
    public final boolean enabled;
    public final boolean allowed;
    public final MutableState vipState;
    public final MutableState visibleState;
    public final MutableState shownState;
    public final Context context;
    public VipPromptCheck(boolean z, boolean z2, MutableState state, MutableState state2, MutableState mutableState, Context context, Continuation continuation) {
        super(2, continuation);

        this.enabled = z;

        this.allowed = z2;

        this.vipState = state;

        this.visibleState = state2;

        this.shownState = mutableState;

        this.context = context;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new VipPromptCheck(enabled, allowed, vipState, visibleState, shownState, context, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((VipPromptCheck) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        State state = vipState;
        boolean z = ((ImeSetupStatus) state.getValue()).enabled;
        boolean z2 = ((ImeSetupStatus) state.getValue()).selected;
        boolean booleanValue = ((Boolean) visibleState.getValue()).booleanValue();
        MutableState mutableState = shownState;
        boolean booleanValue2 = ((Boolean) mutableState.getValue()).booleanValue();
        // The picker opens only when all of these hold: enabled, visible and allowed are true, the
        // IME is enabled but not selected, and shownState is still false. For example, an enabled
        // IME that is already selected skips it, as does a picker already marked shown.
        if (enabled && booleanValue && allowed && z && !z2 && !booleanValue2) {
            SetupScreens.openInputMethodPicker(context, mutableState);
        }
        return Unit.INSTANCE;
    }
}
