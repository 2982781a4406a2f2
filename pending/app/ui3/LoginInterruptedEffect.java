/*
 * Finds a login flow that has been left hanging and resets it. A reset happens only when a login
 * is in progress, it is still awaiting a result, and no pending callback is stored. In that case
 * it clears the awaiting flag, resets the login state through StateUtils.reset, clears the
 * in-progress flag and sets a fixed error message. In every other case it changes nothing.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoginInterruptedEffect extends SuspendLambda implements Function2 {
    public final MutableState loginInProgress;
    public final MutableState awaitingResult;
    /**
     * Holds a Function0 or null, and only null counts as having no callback.
     */
    public final MutableState pendingCallback;
    public final MutableState loginState;
    public final MutableState errorMessage;

    public LoginInterruptedEffect(MutableState loginInProgress, MutableState awaitingResult,
            MutableState pendingCallback, MutableState loginState, MutableState errorMessage,
            Continuation continuation) {
        super(2, continuation);
        this.loginInProgress = loginInProgress;
        this.awaitingResult = awaitingResult;
        this.pendingCallback = pendingCallback;
        this.loginState = loginState;
        this.errorMessage = errorMessage;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoginInterruptedEffect(this.loginInProgress, this.awaitingResult, this.pendingCallback,
                this.loginState, this.errorMessage, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a copy for the given continuation and runs it at once with Unit.
        return ((LoginInterruptedEffect) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        MutableState inProgress = this.loginInProgress;
        // This outer check leaves an idle flow alone, even if awaitingResult was left true.
        if ((Boolean) inProgress.getValue()) {
            MutableState awaiting = this.awaitingResult;
            // Still waiting but nobody is left to deliver the result: abort and report it
            if ((Boolean) awaiting.getValue() && (Function0) this.pendingCallback.getValue() == null) {
                Boolean no = Boolean.FALSE;
                // The same Boolean.FALSE ends up in both flags, so a second run finds nothing in
                // progress and does nothing.
                awaiting.setValue(no);
                StateUtils.reset(this.loginState);
                inProgress.setValue(no);
                // Stores a fixed message text as the error; it is the only non-null value this
                // effect writes.
                this.errorMessage.setValue("\u767b\u5f55\u6d41\u7a0b\u5df2\u4e2d\u65ad\uff0c\u8bf7\u91cd\u8bd5");
            }
        }
        return Unit.INSTANCE;
    }
}
