/*
 * Keeps offset, refresh flag and source across a suspension of TraceHelper.runTraced. On
 * resumption it stores the result and calls runTraced again with nulls and itself.
 */
package app.ui3;

public final class QueryContinuation extends n3.c_2 {
    public int offset;
    public boolean isRefresh;
    public Object result;
    public int label;
    public String source;

    public QueryContinuation(l3.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return TraceHelper.runTraced(null, null, this);
    }
}
