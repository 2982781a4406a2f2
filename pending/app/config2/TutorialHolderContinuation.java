/*
 * Resume frame for a Holder's emit call: it keeps a state label, the last result and the
 * collector, and calls emit again on resume.
 */
package app.config2;

import app.tutorial.Holder;

public final class TutorialHolderContinuation extends n3.c_2 {
    public int label;

    public Object result;
    public final Holder collector;

    public TutorialHolderContinuation(Holder flowCollector, l3.c_2 completion) {
        super(completion);
        this.collector = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower state bits unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
