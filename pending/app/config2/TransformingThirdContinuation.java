/*
 * Resume frame for a J3.N emit call: it keeps a state label, the last result and the collector,
 * and calls emit again on resume.
 */
package app.config2;

public final class TransformingThirdContinuation extends n3.c_2 {
    public int label;

    public Object result;
    public final J3.N collector;

    public TransformingThirdContinuation(J3.N flowCollector, l3.c_2 completion) {
        super(completion);
        this.collector = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit while keeping the lower state bits.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
