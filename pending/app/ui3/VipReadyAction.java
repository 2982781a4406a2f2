/*
 * Coroutine body that runs onReady at most once per launch, and only if the ImeSetupStatus in
 * status is both enabled and selected. Otherwise it returns Unit and has no effect. create
 * rebuilds the instance with the same callback and state for each launch.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class VipReadyAction extends SuspendLambda implements Function2 {
    public final Function0 onReady;
    public final MutableState status;
    public VipReadyAction(Function0 function0, MutableState mutableState, Continuation continuation) {
        super(2, continuation);

        this.onReady = function0;

        this.status = mutableState;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new VipReadyAction(onReady, status, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((VipReadyAction) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ImeSetupStatus value = (ImeSetupStatus) status.getValue();
        // The status is read a single time. A change after this check does not make this run call
        // onReady.
        if (value.enabled && value.selected) {
            onReady.invoke();
        }
        return Unit.INSTANCE;
    }
}
