/*
 * Resumes OneClickLoginRepository.prefetch: invokeSuspend records the value it is resumed with,
 * sets the top bit of label, and calls prefetch again passing itself as the continuation.
 */
package app.ui3;

public final class OwnerSuspendContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final OneClickLoginRepository this_owner$app;

    public OwnerSuspendContinuation(OneClickLoginRepository $receiver, n3.c_2 $completion) {
        super($completion);
        this.this_owner$app = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this_owner$app.prefetch(this);
    }
}
