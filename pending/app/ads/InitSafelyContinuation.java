/*
 * Saves the resume state of AdSessionManager.$initSafely and re-enters it with the owning manager,
 * false and this object.
 */
package app.ads;

public final class InitSafelyContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final AdSessionManager owner;

    public InitSafelyContinuation(AdSessionManager owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit in label signals that this is a resumption, not a new call.
        this.label = (this.label | Integer.MIN_VALUE);
        return AdSessionManager.$initSafely(this.owner, false, this);
    }
}
