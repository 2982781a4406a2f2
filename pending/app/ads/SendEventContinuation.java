/*
 * Saves the resume state of AdSessionManager.sendEvent and re-enters it on the owning manager with
 * this object, with label's sign bit set as the resumption marker.
 */
package app.ads;

public final class SendEventContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdSessionManager owner;

    public SendEventContinuation(AdSessionManager owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label = (this.label | Integer.MIN_VALUE);
        return this.owner.sendEvent(null, this);
    }
}
