/*
 * A one-shot coroutine body. When a Long value is present, it refreshes through MainThreadHelper,
 * marks sending as true, switches the current screen to LoginPhase.SMS and hands the value to the
 * callback currently held in a State. With a null value it does nothing. Each run gets a new
 * instance, built by create, with the same captured values.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui3.MainThreadHelper;

public final class SmsSendEffect extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Long $dataEmitted;
    public final MainThreadHelper $hasShown;
    public final State $miniApp;
    public final MutableState $currentScreen;
    public final MutableState $sending;

    /**
     * The parameter order differs from the field assignment: the first MutableState becomes
     * $sending and the second becomes $currentScreen. create passes them back in that same order.
     */
    public SmsSendEffect(Long dataEmitted, MainThreadHelper mainThreadHelper, MutableState mutableState, MutableState mutableState2, State state, Continuation continuation) {
        super(2, continuation);
        this.$dataEmitted = dataEmitted;
        this.$hasShown = mainThreadHelper;
        this.$sending = mutableState;
        this.$currentScreen = mutableState2;
        this.$miniApp = state;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState mutableState = this.$currentScreen;
        State state = this.$miniApp;
        SmsSendEffect smsSendEffect = new SmsSendEffect(this.$dataEmitted, this.$hasShown, this.$sending, mutableState, state, continuation);
        return smsSendEffect;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SmsSendEffect) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        Long l = this.$dataEmitted;
        if (l != null) {
            long jLongValue = l.longValue();
            // The refresh happens before the state writes, and the callback is invoked last, after
            // the screen is already SMS. The callback is read from the State at run time, so the
            // latest one is used, not the one present when the effect was built.
            this.$hasShown.dispatchRefresh();
            this.$sending.setValue(Boolean.TRUE);
            this.$currentScreen.setValue(LoginPhase.SMS);
            ((Function1) this.$miniApp.getValue()).invoke(new Long(jLongValue));
        }
        return Unit.INSTANCE;
    }
}
