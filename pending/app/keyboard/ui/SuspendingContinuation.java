/*
 * Resumes by storing the result, setting the top bit of label, and calling owner.a with itself
 * again.
 */
package app.keyboard.ui;

public final class SuspendingContinuation extends n3.c_2 {
    public int label;
    public Object result;
    public final A1.c_2 owner;

    public SuspendingContinuation(A1.c_2 owner, n3.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.a(this);
    }
}
