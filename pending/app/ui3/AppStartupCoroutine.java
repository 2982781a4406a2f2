/*
 * Runs as the body of a startup coroutine. It launches two child jobs in the caller's scope, one
 * built from LoadListSuspend with the application and the stored delay, and one from
 * RefreshSuspend with the application. It then returns without waiting for either job. create
 * copies the application and delay into a fresh instance and stores the scope there. invoke chains
 * create and invokeSuspend, so the scope is always set before the body reads it.
 */
package app.ui3;

import com.valmetia.newime.app.ValmetiaNewApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AppStartupCoroutine extends SuspendLambda implements Function2 {
    public final ValmetiaNewApplication application;
    public final long delayMs;
    public Object scope;

    public AppStartupCoroutine(ValmetiaNewApplication valmetiaNewApplication, long j, Continuation continuation) {
        super(2, continuation);
        this.application = valmetiaNewApplication;
        this.delayMs = j;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        AppStartupCoroutine appStartupCoroutine = new AppStartupCoroutine(this.application, this.delayMs, continuation);
        appStartupCoroutine.scope = obj;
        return appStartupCoroutine;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((AppStartupCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resume value holds a failure, so a failed start launches nothing.
        ResultUtils.throwIfFailed(obj);
        ValmetiaNewApplication valmetiaNewApplication = this.application;
        // Both launches pass the same null arguments and 3, so they differ only in the job they
        // run. Neither is awaited, so loading and refreshing can overlap.
        G3.C_2.x(coroutineScope, null, null, new LoadListSuspend(valmetiaNewApplication, this.delayMs, null), 3);
        G3.C_2.x(coroutineScope, null, null, new RefreshSuspend(valmetiaNewApplication, null), 3);
        return Unit.INSTANCE;
    }
}
