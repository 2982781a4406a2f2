/*
 * A suspend predicate that yields exactly the Boolean it was created with, so it matches only on
 * true. invoke builds a fresh instance through create and runs it at once.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class EnabledPredicate extends n3.i_2 implements Function2 {
    public boolean Z$0;

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        EnabledPredicate predicate = new EnabledPredicate(2, completion);
        // Unboxing here throws NullPointerException if the incoming value is null.
        predicate.Z$0 = (Boolean) value;
        return predicate;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        Boolean enabled = (Boolean) value;
        return ((EnabledPredicate) this.create(enabled, (l3.c_2) completion)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean enabled = this.Z$0;
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        return Boolean.valueOf(enabled);
    }

    public EnabledPredicate(int arity, l3.c_2 completion) {
        super(arity, completion);
    }
}
