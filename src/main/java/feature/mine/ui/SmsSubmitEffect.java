/*
 * A coroutine body that chooses the login screen from two inputs: the sendSuccess state and the
 * captured sending flag. It writes the screen at most once per run and never suspends.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class SmsSubmitEffect extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * A plain boolean fixed at construction, so each run sees the value from when the effect was
     * created, while sendSuccess is read live.
     */
    public final boolean $sending;
    public final MutableState $sendSuccess;
    public final MutableState $currentScreen;

    public SmsSubmitEffect(boolean sending, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.$sending = sending;
        this.$sendSuccess = mutableState;
        this.$currentScreen = mutableState2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState mutableState = this.$sendSuccess;
        MutableState mutableState2 = this.$currentScreen;
        return new SmsSubmitEffect(this.$sending, mutableState, mutableState2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SmsSubmitEffect) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // sendSuccess takes priority: if it is true, the screen becomes SMS whatever sending is.
        // For example, sendSuccess false with sending true gives SUBMITTING, and both false leaves
        // the screen untouched.
        if (((Boolean) this.$sendSuccess.getValue()).booleanValue()) {
            this.$currentScreen.setValue(LoginPhase.SMS);
        } else if (this.$sending) {
            this.$currentScreen.setValue(LoginPhase.SUBMITTING);
        }
        return Unit.INSTANCE;
    }
}
