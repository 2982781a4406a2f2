/*
 * Saves the resume state of AdSessionManager.trySync and re-enters it on the owning manager with
 * this object, with label's sign bit marking a resumption.
 */
package app.ads;

public final class TrySyncContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdSessionManager owner;

    public TrySyncContinuation(AdSessionManager owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.trySync(this);
    }
}
