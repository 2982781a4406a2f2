/*
 * Saves the resume state of AdLoader2.loadConfig and re-enters it on the owning loader with false
 * and this object, with label's sign bit marking a resumption.
 */
package app.ads;

public final class LoadConfigContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdLoader2 owner;

    public LoadConfigContinuation(AdLoader2 owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.loadConfig(false, this);
    }
}
