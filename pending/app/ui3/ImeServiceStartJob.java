/*
 * Decides which startup jobs to start for the IME service, based on the service's config at run
 * time. A PrefetchJob is chosen when either the prefetch feature or the forced flag is set. A
 * WarmupJob is chosen when the warmup feature is set. Each job is passed to G3.C_2.x together with
 * the scope captured in create, and the body returns Unit right after.
 */
package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ImeServiceStartJob extends SuspendLambda implements Function2 {
    public Object scope;
    public final ComposeImeService service;

    public ImeServiceStartJob(ComposeImeService service, Continuation continuation) {
        super(2, continuation);
        this.service = service;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ImeServiceStartJob job = new ImeServiceStartJob(this.service, continuation);
        // The scope given to create is stored here so invokeSuspend can pass it along with each
        // job.
        job.scope = obj;
        return job;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ImeServiceStartJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        int stability = ComposeImeService.stability;
        ComposeImeService service = this.service;
        // Either flag is enough, and having both set still produces only one PrefetchJob.
        if (service.getConfig().features.prefetch || service.getConfig().prefetchForced) {
            G3.C_2.x(coroutineScope, null, null, new PrefetchJob(service, null), 3);
        }
        // This check is independent of the prefetch one, so both jobs, one, or neither may be
        // handed off.
        if (service.getConfig().features.warmup) {
            G3.C_2.x(coroutineScope, null, null, new WarmupJob(service, null), 3);
        }
        return Unit.INSTANCE;
    }
}
