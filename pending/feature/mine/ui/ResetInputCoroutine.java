/*
 * One-shot coroutine body that, when an id is present, clears the text and error states, turns
 * loading off and then hands the id to onResult. invoke builds a fresh copy through create for
 * each run and drives it straight through invokeSuspend. Because the body has no suspension point,
 * a single call finishes the work.
 */
package feature.mine.ui;

import androidx.compose.runtime.MutableState;

import app.ui3.CommonUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ResetInputCoroutine extends SuspendLambda implements Function2 {
    public final Long inputId;
    public final Function1 onResult;
    public final MutableState textState;
    public final MutableState errorState;
    public final MutableState loadingState;

    public ResetInputCoroutine(Long inputId, Function1 onResult, MutableState textState, MutableState errorState, MutableState loadingState, Continuation $completion) {
        super(2, $completion);
        this.inputId = inputId;
        this.onResult = onResult;
        this.textState = textState;
        this.errorState = errorState;
        this.loadingState = loadingState;
    }

    public final Object invokeSuspend(Object p1) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(p1);
        Long keyId = this.inputId;
        // A null id skips everything, so the three states keep their values and onResult is not
        // called.
        if (keyId != null) {
            long it = keyId.longValue();
            this.textState.setValue("");
            this.errorState.setValue("");
            // The three states are reset before onResult runs, so the callback already sees an
            // empty text, an empty error and loading set to false.
            this.loadingState.setValue(Boolean.FALSE);
            Function1 function1 = this.onResult;
            Long swipeItemId = Long.valueOf(it);
            function1.invoke(swipeItemId);
        }

        return Unit.INSTANCE;
    }

    public final Continuation create(Object value, Continuation completion) {
        // create copies only the five captured values; the value argument is ignored, so every run
        // starts from the same captured states and callback.
        return new ResetInputCoroutine(this.inputId, this.onResult, this.textState, this.errorState, this.loadingState, completion);
    }

    public final Object invoke(Object p1, Object p2) {
        return ((ResetInputCoroutine) this.create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }
}
