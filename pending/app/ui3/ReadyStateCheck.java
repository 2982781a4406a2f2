/*
 * Suspend predicate that reports whether a ReadinessState is finished. It returns TRUE for Ready
 * or Failed and FALSE for every other value. create stores the received state in a fresh instance,
 * and invoke returns that instance's result directly.
 */
package app.ui3;

import kotlin.jvm.functions.Function2;

public final class ReadyStateCheck extends n3.i_2 implements Function2 {
    public Object state;

    public ReadyStateCheck(int i, l3.c_2 continuation) {
        super(i, continuation);
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        // The arity is fixed at 2 here, whatever value the constructor received.
        ReadyStateCheck readyStateCheck = new ReadyStateCheck(2, continuation);
        readyStateCheck.state = obj;
        return readyStateCheck;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadyStateCheck) create((ReadinessState) obj, (l3.c_2) obj2)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ReadinessState readinessState = (ReadinessState) this.state;
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        return Boolean.valueOf(readinessState == ReadinessState.Ready || readinessState == ReadinessState.Failed);
    }
}
