/*
 * A two-argument coroutine callback that, when run, passes the reset event to a stored
 * one-argument function. create builds a fresh instance bound to a new continuation and carrying
 * the same function, and invoke builds that instance and runs its body straight away.
 */
package app.keyboard.ui;

import app.dispatch.ResetEvent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui3.Va;

public final class ActionInvokeCoroutine extends n3.i_2 implements Function2 {
    public final Function1 $actionNeedsImeInput;

    public ActionInvokeCoroutine(Function1 function1, l3.c_2 continuation) {
        super(2, continuation);
        $actionNeedsImeInput = function1;
    }

    @Override
    public final l3.c_2 create(Object value, l3.c_2 continuation) {
        ActionInvokeCoroutine actionInvokeCoroutine = new ActionInvokeCoroutine($actionNeedsImeInput, continuation);
        return actionInvokeCoroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ActionInvokeCoroutine coroutine = (ActionInvokeCoroutine) this.create((G3.z_2) p1, (l3.c_2) p2);
        f3.z_2 unit = f3.z_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        Va.t(result);
        // Runs on every invocation. The body has no point where it waits, so the reset is
        // delivered before invoke returns.
        $actionNeedsImeInput.invoke(ResetEvent.INSTANCE);
        return f3.z_2.a;
    }
}
