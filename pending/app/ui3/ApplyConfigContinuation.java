/*
 * Resumes OneClickLoginRepository.applyConfig: invokeSuspend stores the value it is resumed with
 * in result, sets the top bit of label, then calls applyConfig again with null and this object.
 */
package app.ui3;

public final class ApplyConfigContinuation extends n3.c_2 {
    public OneClickLoginConfig L$0;
    public P3.a_2 L$1;
    public int I$0;
    public Object result;
    public int label;
    public final OneClickLoginRepository this_owner$app;

    public ApplyConfigContinuation(OneClickLoginRepository $receiver, l3.c_2 $completion) {
        super($completion);
        this.this_owner$app = $receiver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this_owner$app.applyConfig(null, this);
    }
}
