/*
 * Coroutine body that readies a ComposeImeService when run. It calls prepareSession, then the
 * getters for the AI trial repository, candidate manager, settings repository and speech
 * controller, in that order, without suspending. create copies the service onto a new
 * continuation, and invoke starts that copy with Unit.
 */
package app.ui3;

import app.settings.backup.SettingsRepository;
import com.valmetia.newime.app.ComposeImeService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ComposeImeServiceStarter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ComposeImeService service;

    public ComposeImeServiceStarter(ComposeImeService composeImeService, Continuation continuation) {
        super(2, continuation);
        this.service = composeImeService;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ComposeImeServiceStarter(this.service, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ComposeImeServiceStarter) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // kotlin.ResultKt.throwOnFailure rethrows the exception of a failed Result, so a failed
        // resume stops before prepareSession is called.
        ResultKt.throwOnFailure(obj);
        int stable = ComposeImeService.$stable;
        ComposeImeService service = this.service;
        service.prepareSession();
        // These getters' return values are discarded; only the calls themselves, made after
        // prepareSession, have any effect.
        service.getAiTrialRepository();
        service.getCandidateManager();
        // Forces the lazily created settings to be initialized
        SettingsRepository settings = service.getSettingsRepository();
        // The coroutine completes with the analytics recorder (the speech controller) instead of Unit.
        return service.getSpeechController();
    }
}
