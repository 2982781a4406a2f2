/*
 * Keeps the result and label for PageStateHolder.awaitReady while it is suspended. On resumption
 * it stores the new result and calls awaitReady again with itself, so the method can continue from
 * its label.
 */
package app.ui3;

public final class RetryContinuation2 extends n3.c_2 {
    public final PageStateHolder owner;
    public Object result;
    public int label;

    public RetryContinuation2(PageStateHolder pageStateHolder, n3.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = pageStateHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitReady(this);
    }
}
