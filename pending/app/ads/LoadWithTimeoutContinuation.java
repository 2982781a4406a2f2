/*
 * Saves the resume state of AdLoader2's loadWithTimeout and re-enters it, through the access$
 * bridge, with the owning loader and this object.
 */
package app.ads;

public final class LoadWithTimeoutContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdLoader2 owner;

    public LoadWithTimeoutContinuation(AdLoader2 owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this re-entry as a resumption.
        this.label = (this.label | Integer.MIN_VALUE);
        return AdLoader2.access$loadWithTimeout(this.owner, this);
    }
}
