/*
 * Kotlin suspend lambda that takes a BusinessApiState and yields true unless that state is a
 * LoadingState.
 */
package reward;

import app.config2.BusinessApiState;
import app.config2.LoadingState;
import app.ui3.ResultUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ActivityFlowFunction extends SuspendLambda implements Function2 {
    public Object flowState;

    public ActivityFlowFunction(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each call builds a fresh instance that holds its own state argument, so separate
        // invocations share nothing.
        ActivityFlowFunction flow = new ActivityFlowFunction(2, continuation);
        flow.flowState = obj;
        return flow;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Binds both arguments through create, then runs the body at once with Unit as the resume
        // value.
        return ((ActivityFlowFunction) create((BusinessApiState) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        BusinessApiState state = (BusinessApiState) this.flowState;
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwIfFailed(obj);
        // The result is a boxed Boolean; e.g. any state that is not loading gives true.
        return !(state instanceof LoadingState);
    }
}
