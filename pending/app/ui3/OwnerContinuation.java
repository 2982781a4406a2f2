/*
 * Resumes OneClickLoginRepository.tryPrefetch: invokeSuspend keeps the value it is resumed with in
 * result, sets the top bit of label, then calls tryPrefetch again with itself as the continuation.
 */
package app.ui3;

public final class OwnerContinuation extends n3.c_2 {
    public P3.a_2 L$0;
    public int I$0;
    public Object result;
    public int label;
    public final OneClickLoginRepository this_owner$app;

    public OwnerContinuation(OneClickLoginRepository $receiver, n3.c_2 $completion) {
        super($completion);
        this.this_owner$app = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this_owner$app.tryPrefetch(this);
    }
}
