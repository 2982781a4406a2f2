/*
 * Coroutine body that calls a captured no-argument action once per run and then completes with
 * Unit. create rebinds the same action to a new continuation, and invoke builds that copy and
 * starts it with Unit, so the scope argument is never read.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class InvokeSuspendAction extends SuspendLambda implements Function2 {
    public final Function0 action;

    public InvokeSuspendAction(Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.action = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InvokeSuspendAction(this.action, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InvokeSuspendAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        // An exception from the action propagates out of invokeSuspend, and Unit is not returned.
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
