package app.network;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

/**
 * Suspend lambda that takes a MemberPlanOptionsContent and answers whether it is not a Holder.
 * invoke builds a fresh copy through create, which stores the argument in state, and then runs
 * invokeSuspend with Unit. No step suspends, so the answer is returned directly.
 */
public final class SuspendPredicate extends SuspendLambda implements Function2 {
    public Object state;

    public SuspendPredicate(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SuspendPredicate suspendPredicate = new SuspendPredicate(2, continuation);
        suspendPredicate.state = obj;
        return suspendPredicate;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        SuspendPredicate suspendPredicate = (SuspendPredicate) create((MemberPlanOptionsContent) obj, (Continuation) obj2);
        return suspendPredicate.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        MemberPlanOptionsContent content = (MemberPlanOptionsContent) this.state;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is handed to throwIfFailed before state is tested.
        CommonUtils.throwIfFailed(obj);
        // A Holder gives false; any other content, null included, gives true, because null
        // instanceof Holder is false.
        return Boolean.valueOf(!(content instanceof Holder));
    }
}
