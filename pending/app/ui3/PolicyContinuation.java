/*
 * Holds the state of H5DialogQueue.show across a suspension: the pending dialog, the last result
 * and the label. On resumption it re-enters show with a null argument and itself, so show can
 * restore its progress from these fields.
 */
package app.ui3;

public final class PolicyContinuation extends n3.c_2 {
    public PendingH5Dialog state;
    public final H5DialogQueue owner;
    public Object result;
    public int label;

    public PolicyContinuation(H5DialogQueue h5DialogQueue, n3.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = h5DialogQueue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.show(null, this);
    }
}
