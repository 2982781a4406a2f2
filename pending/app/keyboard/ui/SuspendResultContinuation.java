/*
 * Resumes a suspended SkinCache.loadAsset call and keeps that call's saved cacheKey, sourceStore
 * and suspend point. On resumption it stores the result, sets the sign bit of suspendPoint and
 * calls loadAsset again with null, 0 and null plus itself.
 */
package app.keyboard.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendResultContinuation extends ContinuationImpl {
    public String cacheKey;
    public Object result;
    public final SkinCache owner;
    public GestureSession sourceStore;
    public int suspendPoint;

    public SuspendResultContinuation(SkinCache skinCache, ContinuationImpl continuation) {
        super(continuation);
        this.owner = skinCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendPoint |= Integer.MIN_VALUE;
        return this.owner.loadAsset(null, 0L, null, this);
    }
}
