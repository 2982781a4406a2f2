/*
 * Resumption frame for MainThreadHelper.checkStatusAfterDelay that holds the owner it resumes.
 * invokeSuspend saves the resumed value, sets the sign bit of label, and calls the owner's method
 * again with a delay of 0 and this frame.
 */
package app.ui3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final MainThreadHelper owner;

    public long offset;

    public SuspendContinuation(MainThreadHelper appWelcomeConfigPrefs, ContinuationImpl continuation) {
        super(continuation);
        this.owner = appWelcomeConfigPrefs;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.checkStatusAfterDelay(0L, this);
    }
}
