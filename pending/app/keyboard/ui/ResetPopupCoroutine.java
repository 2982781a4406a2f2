/*
 * Coroutine body that clears the popup when the member state holds an error. When $owner.error is
 * non-null, it marks the current KeyboardWeeklyPanel inactive, empties the popup state, sets the
 * visible flag to false and clears the pending payment tab flag. With no error it does nothing. It
 * never suspends, so one invokeSuspend pass finishes it.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.ui3.CommonUtils;

public final class ResetPopupCoroutine extends SuspendLambda implements Function2 {
    public final /* synthetic */ MutableState<KeyboardWeeklyPanel> $popupState;
    public final /* synthetic */ MutableState<Boolean> $visible$delegate;
    public final /* synthetic */ KeyboardMemberState $owner;
    public final /* synthetic */ MutableState<Boolean> $pendingPaymentTab$delegate;

    public ResetPopupCoroutine(KeyboardMemberState keyboardMemberState, MutableState<KeyboardWeeklyPanel> popupState, MutableState<Boolean> visibleState, MutableState<Boolean> pendingPaymentTabState, Continuation completion) {
        super(2, completion);
        this.$owner = keyboardMemberState;
        this.$popupState = popupState;
        this.$visible$delegate = visibleState;
        this.$pendingPaymentTab$delegate = pendingPaymentTabState;
    }

    /**
     * Builds a fresh instance with the same captured owner and states and the new completion. The
     * value argument is not used.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        MutableState<Boolean> visible = this.$visible$delegate;
        MutableState<Boolean> pendingPaymentTab = this.$pendingPaymentTab$delegate;
        return new ResetPopupCoroutine(this.$owner, this.$popupState, visible, pendingPaymentTab, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Start path: create a new instance, then run it once with Unit as the initial result.
        return ((ResetPopupCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        // All four state changes happen only on error. When error is null, the popup and both
        // flags are left as they are.
        if (this.$owner.error != null) {
            MutableState<KeyboardWeeklyPanel> popupState = this.$popupState;
            KeyboardWeeklyPanel preferenceListItem = popupState.getValue();
            if (preferenceListItem != null) {
                // The panel object is marked inactive before it is dropped, so any other holder of
                // that same object sees active as false.
                preferenceListItem.active = false;
            }
            popupState.setValue(null);
            Boolean bool = Boolean.FALSE;
            this.$visible$delegate.setValue(bool);
            // The pending payment tab flag is written through
            // KeyboardReplyMemberPanels.setStateValue, while the visible flag is set directly.
            KeyboardReplyMemberPanels.setStateValue(this.$pendingPaymentTab$delegate, false);
        }
        return Unit.INSTANCE;
    }
}
