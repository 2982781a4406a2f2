/*
 * Resets a session flow's UI state for a given request id. For a positive id whose options do not
 * keep state, it clears the current item and the pending result and error. It also sets loading
 * and completed to false, resets the session through StateUtils.reset, and moves the stage to
 * FlowStage.TERMINAL. An id of zero or below, or keepState set, leaves everything unchanged.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SessionResetEffect extends SuspendLambda implements Function2 {
    public final long requestId;
    public final ResetOptions options;
    public final MutableState currentItem;
    public final MutableState loading;
    public final MutableState session;
    public final MutableState pendingResult;
    public final MutableState pendingError;
    public final MutableState stage;
    public final MutableState completed;

    public SessionResetEffect(long requestId, ResetOptions options, MutableState currentItem, MutableState loading,
            MutableState session, MutableState pendingResult, MutableState pendingError, MutableState stage,
            MutableState completed, Continuation continuation) {
        super(2, continuation);
        this.requestId = requestId;
        this.options = options;
        this.currentItem = currentItem;
        this.loading = loading;
        this.session = session;
        this.pendingResult = pendingResult;
        this.pendingError = pendingError;
        this.stage = stage;
        this.completed = completed;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SessionResetEffect(this.requestId, this.options, this.currentItem, this.loading, this.session,
                this.pendingResult, this.pendingError, this.stage, this.completed, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a copy bound to the continuation and runs it at once with Unit.
        return ((SessionResetEffect) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        long id = this.requestId;
        Unit unit = Unit.INSTANCE;
        // An id of 0 or below counts as no request; for example, -1 returns immediately without
        // touching any state.
        if (id <= 0L) {
            return unit;
        }
        // When keepState is true the whole reset is skipped, so all seven states keep their
        // values.
        if (!this.options.keepState) {
            this.currentItem.setValue(null);
            // One Boolean.FALSE is reused for both the loading and completed flags.
            Boolean no = Boolean.FALSE;
            this.loading.setValue(no);
            // The session is reset through StateUtils rather than written directly, unlike the
            // other states here.
            StateUtils.reset(this.session);
            this.pendingResult.setValue(null);
            this.pendingError.setValue(null);
            // The stage gets the defined TERMINAL value rather than null, so readers of it always
            // see a FlowStage.
            this.stage.setValue(FlowStage.TERMINAL);
            this.completed.setValue(no);
        }
        return unit;
    }
}
