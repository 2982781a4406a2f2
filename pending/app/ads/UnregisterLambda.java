/*
 * Wraps a two-argument callback that drops an ad holder from the loader's pendingAds and then
 * releases it, always returning f3.z_2.a from invoke.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class UnregisterLambda extends n3.i_2 implements Function2 {
    public final AdLoader2 manager;
    public final AdViewHolder entry;

    public UnregisterLambda(l3.c_2 continuation, AdLoader2 adLoader2, AdViewHolder adViewHolder) {
        super(2, continuation);
        this.manager = adLoader2;
        this.entry = adViewHolder;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new UnregisterLambda(continuation, this.manager, this.entry);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        UnregisterLambda unregisterLambda = (UnregisterLambda) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        unregisterLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 suspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        AdViewHolder adViewHolder = this.entry;
        // The two-argument remove deletes the entry only if the adId still maps to a value equal
        // to this holder, so a different holder under the same id stays registered.
        this.manager.pendingAds.remove(adViewHolder.adId, adViewHolder);
        // The holder is released whether or not the map still held it.
        adViewHolder.release();
        return f3.z_2.a;
    }
}
