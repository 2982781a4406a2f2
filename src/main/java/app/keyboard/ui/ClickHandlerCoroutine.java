/*
 * Wraps a click callback as a two-argument suspend lambda that calls the callback once when
 * started.
 */
package app.keyboard.ui;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.ui3.CommonUtils;

public final class ClickHandlerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0<Unit> onClick;

    public ClickHandlerCoroutine(Function0<Unit> function0, Continuation continuation) {
        super(2, continuation);
        this.onClick = function0;
    }

    /**
     * Builds a new instance with the same callback and the given continuation; the scope argument
     * is not stored.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ClickHandlerCoroutine(this.onClick, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The value invokeSuspend returns is dropped, and Unit is returned instead.
        ClickHandlerCoroutine clickHandlerCoroutine = (ClickHandlerCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        clickHandlerCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resume value goes to CommonUtils.throwIfFailed before the callback, so onClick runs
        // only if that call returns normally.
        CommonUtils.throwIfFailed(obj);
        this.onClick.invoke();
        return Unit.INSTANCE;
    }
}
