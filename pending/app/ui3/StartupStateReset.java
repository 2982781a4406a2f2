/*
 * Coroutine body that clears or sets a StartupMode held in Compose state. When clearStartup is
 * true, it nulls startupState and fallbackState, each only if it currently holds STARTUP, and
 * leaves any other mode in place. Otherwise, when setStartup is true, it sets startupState to
 * STARTUP. clearStartup takes precedence, so with both flags true nothing is set. create copies
 * the captured values into a fresh instance, and invoke runs that instance once with Unit.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class StartupStateReset extends SuspendLambda implements Function2 {
    public final boolean clearStartup;
    public final boolean setStartup;
    public final MutableState startupState;
    public final MutableState fallbackState;
    public StartupStateReset(boolean z, boolean z2, MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);

        this.clearStartup = z;

        this.setStartup = z2;

        this.startupState = mutableState;

        this.fallbackState = mutableState2;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new StartupStateReset(clearStartup, setStartup, startupState, fallbackState, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((StartupStateReset) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        // A failed resume result is rethrown here, before either state is read or written.
        ResultKt.throwOnFailure(obj);
        if (clearStartup) {
            MutableState mutableState = startupState;
            StartupMode startupMode = (StartupMode) mutableState.getValue();
            StartupMode startupMode2 = StartupMode.STARTUP;
            if (startupMode == startupMode2) {

                mutableState.setValue(null);
            }
            MutableState mutableState2 = fallbackState;
            if (((StartupMode) mutableState2.getValue()) == startupMode2) {

                mutableState2.setValue(null);
            }
        } else if (setStartup) {

            startupState.setValue(StartupMode.STARTUP);
        }
        return Unit.INSTANCE;
    }
}
