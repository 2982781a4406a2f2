/*
 * Resumes emit on the stored this$0 object: invokeSuspend saves the incoming value, sets label's
 * top bit and calls emit again with null and itself.
 */
package app.ui3;

public final class EmitContinuation extends n3.c_2 {
    public Object result;
    public int label;
    public final J3.N this$0;

    public EmitContinuation(J3.N collector, l3.c_2 $completion) {
        super($completion);
        this.this$0 = collector;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
