/*
 * Updates a feedback presenter from the current ad and payment state. Ad preparation takes
 * priority, then an in-progress purchase; otherwise the message is cleared. It runs to completion
 * in one step and returns Unit.
 */
package app.member;

import androidx.compose.runtime.State;

import app.coroutines.scope.CoroutineScope;
import app.ui2.FeedbackState;
import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AdPaymentStatusCoroutine extends SuspendLambda implements Function2 {
    public final boolean $isAdBusy;
    public final FeedbackState $presenter;
    public final State $uiState;

    public AdPaymentStatusCoroutine(boolean isAdBusy, FeedbackState presenter, State uiState, Continuation continuation) {
        super(2, continuation);
        this.$isAdBusy = isAdBusy;
        this.$presenter = presenter;
        this.$uiState = uiState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Rebuilds the body with the same three captured values for the new continuation.
        return new AdPaymentStatusCoroutine(this.$isAdBusy, this.$presenter, this.$uiState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AdPaymentStatusCoroutine) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        // Order matters: while isAdBusy is true, purchasing is not read. So when an ad is busy and
        // a purchase is running together, the ad message is shown, not the payment one.
        if (this.$isAdBusy) {
            this.$presenter.show("\u5e7f\u544a\u51c6\u5907\u4e2d", null);
        } else if (((MemberUiState) this.$uiState.getValue()).purchasing) {
            // Reached only when no ad is busy and the latest UI state has purchasing set.
            this.$presenter.show("\u652f\u4ed8\u4e2d", null);
        } else {
            // Runs when neither an ad nor a purchase is busy and removes any message shown
            // earlier.
            this.$presenter.clear();
        }
        return Unit.INSTANCE;
    }
}
