/*
 * Works out once per launch whether something should be shown, and reports the answer through
 * onVisible. It reads the current app config, the user settings and a MutableState flag, and
 * passes true only when all three agree. After that one call it returns and does not keep watching
 * the states.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import app.config2.NordeVexAppConfig;
import app.settings.backup.UserSettings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VisibilityCollector extends SuspendLambda implements Function2 {
    public final Function1 onVisible;
    public final State stateFlow;
    public final State configState;
    public final MutableState flag;

    public VisibilityCollector(Function1 onVisible, State stateFlow, State configState, MutableState flag, Continuation continuation) {
        super(2, continuation);
        this.onVisible = onVisible;
        this.stateFlow = stateFlow;
        this.configState = configState;
        this.flag = flag;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored; each new instance reuses the same callback and states.
        return new VisibilityCollector(onVisible, stateFlow, configState, flag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance, runs its body straight away and always returns Unit.
        VisibilityCollector coroutine = (VisibilityCollector) create((CoroutineScope) obj, (Continuation) obj2);
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // The && chain short-circuits: if the config's enabled flag is false, the settings and the
        // flag are not read. Example: config enabled, settings enabled, flag false gives
        // onVisible(false).
        boolean visible = ((NordeVexAppConfig) stateFlow.getValue()).flags.enabled
                && ((UserSettings) configState.getValue()).isEnabled()
                && AppNavigationKt.readFlag(flag);
        onVisible.invoke(Boolean.valueOf(visible));
        return Unit.INSTANCE;
    }
}
