/*
 * One-shot coroutine body that reports a member agreement result. When the member state is not
 * loading and holds a non-null agreementReturn, that value is passed to onUpdate. In every other
 * case it does nothing. It completes in one invokeSuspend pass without suspending.
 */
package app.keyboard.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.dispatch.ImeMemberAgreementReturn;
import app.ui3.CommonUtils;

public final class StateUpdateCoroutine extends SuspendLambda implements Function2 {
    public final /* synthetic */ KeyboardMemberState $owner;
    public final /* synthetic */ Function1 $onUpdate;

    public StateUpdateCoroutine(KeyboardMemberState keyboardMemberState, Function1 onUpdate, Continuation completion) {
        super(2, completion);
        this.$owner = keyboardMemberState;
        this.$onUpdate = onUpdate;
    }

    /**
     * Each start creates a new instance bound to the same owner and callback. The value argument
     * is not used.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StateUpdateCoroutine(this.$owner, this.$onUpdate, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StateUpdateCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        KeyboardMemberState keyboardMemberState = this.$owner;
        // While loading is true nothing is reported, even if agreementReturn already holds a
        // value.
        if (!keyboardMemberState.loading) {
            // Read into a local so that the null check and the callback use the same reference.
            ImeMemberAgreementReturn memberAgreementReturn = keyboardMemberState.agreementReturn;
            if (memberAgreementReturn != null) {
                this.$onUpdate.invoke(memberAgreementReturn);
            }
        }
        return Unit.INSTANCE;
    }
}
