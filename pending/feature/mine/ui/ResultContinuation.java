/*
 * Resumption frame for EventCollector.loadMinePage. It records the resumed value, sets the top bit
 * of label, and calls loadMinePage again with itself so the suspended call can pick up where it
 * left off.
 */
package feature.mine.ui;

import app.ui2.EventCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final EventCollector owner;

    public ResultContinuation(EventCollector owner, Continuation $completion) {
        super($completion);
        this.owner = owner;
    }

    public final Object invokeSuspend(Object p1) {
        this.result = p1;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadMinePage(this);
    }
}
