/*
 * Carries the suspended progress of PhraseSyncManager.refreshIfNeeded in label and result. On
 * resume it stores the value, sets label's sign bit and re-enters refreshIfNeeded with itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final PhraseSyncManager owner;

    public CheckContinuation(PhraseSyncManager manager, ContinuationImpl c) {
        super(c);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        label |= Integer.MIN_VALUE;
        return owner.refreshIfNeeded(this);
    }
}
