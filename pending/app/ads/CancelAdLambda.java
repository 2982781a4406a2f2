/*
 * Wraps a two-argument callback that, when run, cancels a navigator's job unless the navigator is
 * already finished. invoke builds a fresh copy through create, runs its body with f3.z_2.a and
 * always returns that same value, never the body's own result.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class CancelAdLambda extends n3.i_2 implements Function2 {

    public final RouteNavigator navigator;

    public CancelAdLambda(RouteNavigator routeNavigator, l3.c_2 continuation) {
        super(2, continuation);
        this.navigator = routeNavigator;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new CancelAdLambda(this.navigator, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be a G3.z_2 and the second an l3.c_2, or the casts throw before
        // anything is cancelled.
        CancelAdLambda cancelAdLambda = (CancelAdLambda) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        cancelAdLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        RouteNavigator routeNavigator = this.navigator;
        // A finished navigator's job is left alone, and a null job is skipped, so nothing is
        // cancelled before a job exists.
        if (!routeNavigator.finished) {
            G3.s0_2 job = routeNavigator.job;
            if (job != null) {
                job.cancel(null);
            }
        }
        return f3.z_2.a;
    }
}
