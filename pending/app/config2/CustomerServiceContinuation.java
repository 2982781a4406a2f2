/*
 * Resume frame for a ConfigCacheFlow's emit call: it keeps a state label, the last result and the
 * collector, and re-enters emit on resume.
 */
package app.config2;

import app.config.ConfigCacheFlow;

public final class CustomerServiceContinuation extends n3.c_2 {
    public int label;

    public Object result;
    public final ConfigCacheFlow collector;

    public CustomerServiceContinuation(ConfigCacheFlow flowCollector, l3.c_2 completion) {
        super(completion);
        this.collector = flowCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower state bits unchanged before emit is called with
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
