/*
 * Saves the resume state of AdSessionManager's fetchWithTimeout and re-enters it, through the
 * access$ bridge, with the owning manager and this object.
 */
package app.ads;

public final class FetchWithTimeoutContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdSessionManager owner;

    public FetchWithTimeoutContinuation(AdSessionManager owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells fetchWithTimeout that it is being resumed.
        this.label = (this.label | Integer.MIN_VALUE);
        return AdSessionManager.access$fetchWithTimeout(this.owner, null, this);
    }
}
