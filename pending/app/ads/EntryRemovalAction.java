/*
 * Removes one AdViewHolder from its AdLoader2's pendingAds and then releases it. create ignores
 * its value and copies the captured owner and holder into a fresh instance. invoke runs the body
 * at once and returns Unit.
 */
package app.ads;

import kotlin.jvm.functions.Function2;

import app.ui3.CommonUtils;

public final class EntryRemovalAction extends n3.i_2 implements Function2 {
    public final AdViewHolder target;
    public final AdLoader2 owner;

    public EntryRemovalAction(l3.c_2 completion, AdLoader2 owner, AdViewHolder target) {
        super(2, completion);
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final l3.c_2 create(Object value, l3.c_2 completion) {
        AdViewHolder holder = this.target;
        return new EntryRemovalAction(completion, this.owner, holder);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        EntryRemovalAction action = (EntryRemovalAction) this.create((G3.z_2) scope, (l3.c_2) completion);
        f3.z_2 unit = f3.z_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        m3.a_2 coroutineSuspended = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(result);
        AdViewHolder holder = this.target;
        // A null target is accepted and makes this action do nothing.
        if (holder != null) {
            // The two-argument remove drops the entry only while adId still maps to this very
            // holder, so a newer holder stored under the same id is kept.
            this.owner.pendingAds.remove(holder.adId, holder);
            // Release comes after removal, so pendingAds never hands out a holder that has already
            // been released.
            holder.release();
        }
        return f3.z_2.a;
    }
}
