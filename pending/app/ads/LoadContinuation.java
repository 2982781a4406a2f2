/*
 * Holds the resumable state for AdRefreshLoop.loadAndEmit: a membership handle, a ready state,
 * timing, view model, holder, an index, the last result and a step label.
 */
package app.ads;

import androidx.compose.runtime.State;

import reward.MembershipManager;

public final class LoadContinuation extends n3.c_2 {
    public MembershipManager adHandle;
    public State ready;
    public NavTiming timing;
    public LoadViewModel viewModel;
    public P3.a_2 holder;
    public int index;
    public Object result;
    public int label;

    public LoadContinuation(l3.c_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label is set before loadAndEmit is called again with six nulls and this
        // object.
        this.label |= Integer.MIN_VALUE;
        return AdRefreshLoop.loadAndEmit(null, null, null, null, null, null, this);
    }
}
