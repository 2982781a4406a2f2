/*
 * A suspend predicate over a Lifecycle.State that yields true once the state is DESTROYED or at
 * least RESUMED, so a wait on it ends when the screen is either ready or gone. invoke builds a
 * fresh instance through create for each state and runs it at once.
 */
package app.ads;

import androidx.lifecycle.Lifecycle;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class DestroyedOrResumedPredicate extends n3.i_2 implements Function2 {
    public Object state;

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        DestroyedOrResumedPredicate predicate = new DestroyedOrResumedPredicate(2, completion);
        predicate.state = value;
        return predicate;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((DestroyedOrResumedPredicate) this.create((Lifecycle.State) value, (l3.c_2) completion)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Lifecycle.State currentState = (Lifecycle.State) this.state;
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        // isAtLeast follows enum order, so RESUMED gives true and STARTED gives false. DESTROYED
        // is lowest in that order and needs its own check.
        boolean matches = currentState == Lifecycle.State.DESTROYED || currentState.isAtLeast(Lifecycle.State.RESUMED);
        return Boolean.valueOf(matches);
    }

    public DestroyedOrResumedPredicate(int arity, l3.c_2 completion) {
        super(arity, completion);
    }
}
