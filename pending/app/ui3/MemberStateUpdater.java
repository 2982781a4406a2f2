/*
 * Runs as a suspend lambda that never suspends. It first tears down the member page when the mode
 * is CLOSE or a close was requested, then rewrites the waiting state on every run. create copies
 * every captured value into a fresh instance bound to the new continuation, and invoke runs that
 * copy with Unit, so each launch works on its own instance.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.saveable.SaveableStateHolder;

import com.valmetia.newime.feature.member.MemberViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * 会员页状态更新（挂起 lambda）
 * 关闭或请求关闭时清理会员页状态，并在等待状态下写入等待时间
 */
public final class MemberStateUpdater extends SuspendLambda implements Function2 {
    public final DismissMode state;
    public final boolean closeRequested;
    public final MemberViewModel viewModel;
    public final SaveableStateHolder stateHolder;
    public final Function0 onClose;
    public final long waitingTimeMillis;
    public final MutableState bannerState;
    public final boolean waitingDone;
    public final MutableState waitingState;

    public MemberStateUpdater(DismissMode state, boolean closeRequested, MemberViewModel viewModel, SaveableStateHolder stateHolder,
            Function0 onClose, long waitingTimeMillis, MutableState bannerState, boolean waitingDone, MutableState waitingState,
            Continuation continuation) {
        super(2, continuation);
        this.state = state;
        this.closeRequested = closeRequested;
        this.viewModel = viewModel;
        this.stateHolder = stateHolder;
        this.onClose = onClose;
        this.waitingTimeMillis = waitingTimeMillis;
        this.bannerState = bannerState;
        this.waitingDone = waitingDone;
        this.waitingState = waitingState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MemberStateUpdater(this.state, this.closeRequested, this.viewModel, this.stateHolder, this.onClose,
                this.waitingTimeMillis, this.bannerState, this.waitingDone, this.waitingState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((MemberStateUpdater) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        MemberViewModel memberViewModel;
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, before any state is touched.
        ResultKt.throwOnFailure(obj);
        DismissMode dismissMode = this.state;
        DismissMode dismissMode2 = DismissMode.CLOSE;
        Long l = null;
        // closeRequested alone is enough to clear the banner, view model and saved state, but
        // onClose below fires only when the mode itself is CLOSE.
        if (dismissMode == dismissMode2 || this.closeRequested) {
            this.bannerState.setValue(null);
            memberViewModel = this.viewModel;
            // viewModel may be null; then only the banner and the saved state are cleared.
            if (memberViewModel != null) {
                memberViewModel.pendingState = null;
                memberViewModel.pendingResult = null;
                memberViewModel.dismissBanner();
            }
            this.stateHolder.removeState("member");
            if (this.state == dismissMode2) {
                // Invoked after the clearing steps, so the close callback sees the banner and view
                // model already reset.
                this.onClose.invoke();
            }
        }
        Long wMillis = Boxing.boxLong(this.waitingTimeMillis);
        MutableState state = this.waitingState;
        // Runs on every pass: the waiting state gets waitingTimeMillis only in WAITING mode while
        // waitingDone is false, otherwise null. For example, WAITING, not done, 3000 gives 3000,
        // while WAITING and done, or CLOSE, gives null.
        if (this.state == DismissMode.WAITING) {
            if (!this.waitingDone) {
                l = wMillis;
            }
        }
        state.setValue(l);
        return Unit.INSTANCE;
    }
}
