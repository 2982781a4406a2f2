/*
 * A suspend predicate over a Lifecycle.State that yields true while the state is below STARTED.
 * invoke builds a fresh instance through create and runs it at once.
 */
package app.ads;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class StartedStatePredicate extends n3.i_2 implements Function2 {
    public Object state;

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        StartedStatePredicate predicate = new StartedStatePredicate(2, completion);
        predicate.state = value;
        return predicate;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StartedStatePredicate) this.create((Lifecycle.State) value, (l3.c_2) completion)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Lifecycle.State currentState = (Lifecycle.State) this.state;
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        // Since isAtLeast follows enum order, DESTROYED, INITIALIZED and CREATED give true, while
        // STARTED and RESUMED give false.
        return Boolean.valueOf(!currentState.isAtLeast(Lifecycle.State.STARTED));
    }

    public StartedStatePredicate(int arity, l3.c_2 completion) {
        super(arity, completion);
    }
}
