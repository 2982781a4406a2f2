/*
 * Wraps a two-argument callback that reads a ready state and, when it is false, asks
 * RewardAdHelper.restartLoad to reload using the controller and two mutable states. create copies
 * all four captured values into a fresh instance, and invoke runs that instance and always returns
 * f3.z_2.a.
 */
package app.ads;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import java.util.Set;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class FeedRefreshLambda extends n3.i_2 implements Function2 {
    public final State ready;
    public final AdController controller;
    public final MutableState refreshKey;
    public final MutableState touchSeq;

    public FeedRefreshLambda(State state, AdController adController, MutableState mutableState, MutableState mutableState2, l3.c_2 continuation) {
        super(2, continuation);
        this.ready = state;
        this.controller = adController;
        this.refreshKey = mutableState;
        this.touchSeq = mutableState2;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new FeedRefreshLambda(this.ready, this.controller, this.refreshKey, this.touchSeq, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FeedRefreshLambda feedRefreshLambda = (FeedRefreshLambda) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        feedRefreshLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // The state value is unboxed straight to boolean, so a null or non-Boolean value in ready
        // throws here.
        boolean isReady = (Boolean) this.ready.getValue();
        Set set = RewardAdHelper.freeVipSet;
        // Nothing happens when ready holds true; only a false value triggers the restart.
        if (!isReady) {
            RewardAdHelper.restartLoad(this.controller, this.refreshKey, this.touchSeq);
        }
        return f3.z_2.a;
    }
}
