/*
 * Wraps a Function0 as a two-argument suspend block whose body calls the action and returns its
 * result.
 */
package app.ui3;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PhotoReadPage extends n3.i_2 implements Function2 {
    public final Function0 $action;

    public PhotoReadPage(Function0 $action, l3.c_2 $completion) {
        super(2, $completion);
        this.$action = $action;
    }

    @Override
    public final l3.c_2 create(Object value, l3.c_2 $completion) {
        // Each call builds a fresh instance that shares the same action; the value argument is
        // ignored.
        return new PhotoReadPage(this.$action, $completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Casts the first argument to the scope type, builds a new instance and runs its body at
        // once with the unit value, so no state carries over between calls.
        return ((PhotoReadPage) create((G3.z_2) scope, (l3.c_2) completion)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CoroutineResults.throwOnFailure($result);
        return this.$action.invoke();
    }
}
