/*
 * Saves the resume state of AdController.awaitReady, including the saved source value, and
 * re-enters it with the owning controller and this object.
 */
package app.ads;

public final class ResumeContinuation extends n3.c_2 {
    public I3.b source;
    public Object result;
    public int label;
    public final AdController owner;

    public ResumeContinuation(AdController owner, n3.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption, not a fresh wait.
        this.label = (this.label | Integer.MIN_VALUE);
        return AdController.awaitReady(this.owner, this);
    }
}
