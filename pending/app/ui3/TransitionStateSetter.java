/*
 * Coroutine body that sets a MutableTransitionState's target state to true when it runs, so a
 * transition driven by that state moves toward true; it completes with Unit and never suspends.
 * create rebinds the same state object to a new continuation, and invoke starts that copy.
 */
package app.ui3;

import androidx.compose.animation.core.MutableTransitionState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TransitionStateSetter extends SuspendLambda implements Function2 {
    public final MutableTransitionState state;

    public TransitionStateSetter(MutableTransitionState mutableTransitionState, Continuation continuation) {
        super(2, continuation);
        this.state = mutableTransitionState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TransitionStateSetter(this.state, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TransitionStateSetter) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        // Running this again just sets the same target once more.
        this.state.setTargetState(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
