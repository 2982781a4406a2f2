/*
 * Holds the resumable state for AdManager.loadAd: a pending load, a cancellation exception, the
 * last result and a step label kept between resumptions.
 */
package app.ads;

import java.util.concurrent.CancellationException;

public final class CancelContinuation extends n3.c_2 {
    public InFlightLoad cancellation;
    public CancellationException cancellationException;
    public Object result;
    public int label;
    public final AdManager manager;

    public CancelContinuation(AdManager adManager, n3.c_2 continuation) {
        super(continuation);
        this.manager = adManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before loadAd is called back with two nulls and this
        // object, so the call carries no inputs other than this state.
        this.label |= Integer.MIN_VALUE;
        return this.manager.loadAd(null, null, this);
    }

}
