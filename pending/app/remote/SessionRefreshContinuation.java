/*
 * Stores the suspended progress of ConsentFormObserver.resume. Its generic slots hold objects,
 * steps, flags, times, a key, a timeout and a phase so they survive suspension.
 */
package app.remote;

import image.cache.PreloadPhase;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionRefreshContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ConsentFormObserver owner;
    public Object first;
    public Object second;
    public int stepOne;
    public int stepTwo;
    public boolean flagOne;
    public boolean flagTwo;
    public long timeOne;
    public long timeTwo;
    public long timeThree;
    public String key;
    public P3.a_2 coroutineState;
    public Long timeout;
    public PreloadPhase phase;

    public SessionRefreshContinuation(ConsentFormObserver observer, ContinuationImpl c) {
        super(c);
        owner = observer;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        label |= Integer.MIN_VALUE;
        // Because resume is static, the owner is passed as its first argument, followed by null,
        // false, false and this object.
        return ConsentFormObserver.resume(owner, null, false, false, this);
    }
}
