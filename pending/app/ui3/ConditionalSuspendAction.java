/*
 * Coroutine body that runs a no-argument action only when both the enabled and visible flags it
 * was built with are true, and otherwise finishes with no side effect. create copies the three
 * captured values onto a new continuation, and invoke builds that copy and starts it with Unit.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ConditionalSuspendAction extends SuspendLambda implements Function2 {
    public final boolean enabled;
    public final Function0 action;
    public final boolean visible;

    public ConditionalSuspendAction(boolean enabled, boolean visible, Function0 function0, Continuation continuation) {
        super(2, continuation);
        this.enabled = enabled;
        this.visible = visible;
        this.action = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConditionalSuspendAction(this.enabled, this.visible, this.action, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is only cast; the body never reads it, and the result is Unit unless
        // the action throws.
        return ((ConditionalSuspendAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultUtils.throwOnFailure(obj);
        boolean enabled = this.enabled;
        boolean visible = this.visible;
        Function0 function0 = this.action;
        // Both flags must be true: enabled=true with visible=false, for example, returns Unit
        // without calling the action.
        if (enabled && visible) {
            function0.invoke();
        }
        return Unit.INSTANCE;
    }
}
