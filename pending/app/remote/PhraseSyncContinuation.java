/*
 * Keeps the suspended progress of PhraseSyncManager.syncPhrases, with state and flag as saved
 * locals. On resume it stores the value, sets label's sign bit and re-enters syncPhrases with
 * null, false and this object.
 */
package app.remote;

import image.cache.PreloadPhase;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhraseSyncContinuation extends ContinuationImpl {
    public PreloadPhase state;
    public boolean flag;
    public Object result;
    public int label;
    public final PhraseSyncManager owner;

    public PhraseSyncContinuation(PhraseSyncManager manager, ContinuationImpl c) {
        super(c);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.syncPhrases(null, false, this);
    }
}
