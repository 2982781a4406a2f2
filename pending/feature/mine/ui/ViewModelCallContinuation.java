/*
 * Continuation for the static MinePageViewModel.performLogin. J$0 keeps a long across the
 * suspension. On resumption, the result is stored, the top bit of label is set, and performLogin
 * is re-entered with a null argument, zero and this object.
 */
package feature.mine.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.valmetia.newime.feature.mine.MinePageViewModel;

public final class ViewModelCallContinuation extends ContinuationImpl {
    public long J$0;
    public Object result;
    public int label;
    public final MinePageViewModel this$0;

    public ViewModelCallContinuation(MinePageViewModel minePageViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = minePageViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MinePageViewModel.performLogin(this.this$0, null, 0L, this);
    }
}
