/*
 * Coroutine body that walks the host's events list and gives each Function1 in it, wrapped in an
 * AwaitAndInvokeJob, to G3.C_2.x together with the coroutine scope. create() puts the scope into a
 * new instance. invoke() builds one such instance, runs its body at once and returns Unit.
 */
package app.ui3;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LaunchAllCoroutine extends SuspendLambda implements Function2 {
    public Object scope;
    public final AppSessionHolder host;

    public LaunchAllCoroutine(AppSessionHolder appSessionHolder, Continuation continuation) {
        super(2, continuation);
        this.host = appSessionHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        LaunchAllCoroutine lambda = new LaunchAllCoroutine(host, continuation);
        // The scope is stored on the new instance because invokeSuspend reads it back from this
        // field.
        lambda.scope = obj;
        return lambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LaunchAllCoroutine lambda = (LaunchAllCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        lambda.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        AppSessionHolder hostLambda = this.host;
        // Entries are handled in list order, and an empty list does nothing. The loop iterates the
        // host's list directly, so that list must not change while the loop runs.
        Iterator it = ((List<Function1>) hostLambda.events).iterator();
        while (it.hasNext()) {
            Function1 consumer = (Function1) it.next();

            G3.C_2.x(coroutineScope, null, null, new AwaitAndInvokeJob(consumer, null), 3);
        }

        return Unit.INSTANCE;
    }
}
