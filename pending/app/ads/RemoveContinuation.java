/*
 * Holds the resumable state for AdManager.tryRelease: an owner slot, the last result and a step
 * label.
 */
package app.ads;

public final class RemoveContinuation extends n3.c_2 {
    public AdManager owner;
    public Object result;
    public int label;
    public final AdManager manager;

    public RemoveContinuation(AdManager adManager, n3.c_2 continuation) {
        super(continuation);
        this.manager = adManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before tryRelease is called back with this object as its
        // only argument.
        this.label |= Integer.MIN_VALUE;
        return this.manager.tryRelease(this);
    }

}
