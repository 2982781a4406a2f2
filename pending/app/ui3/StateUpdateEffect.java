/*
 * Coroutine body that reconciles five UI states with the current dismiss status and flags. With a
 * status present, it marks the view visible, clears error and retry, and then sets, parks or
 * restores the manual mode. With no status, the only thing it can do is force MANUAL mode on a
 * hidden view. It never suspends, and create copies every captured value into a fresh instance for
 * each run.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

public final class StateUpdateEffect extends n3.i_2 implements Function2 {
    public final boolean allowManual;
    public final boolean canRetry;
    public final MutableState errorState;
    public final boolean forced;
    public final MutableState manualState;
    public final UiMode mode;
    public final MutableState retryState;
    public final DismissMode status;
    public final MutableState visibleState;
    public final MutableState waitingState;

    public StateUpdateEffect(DismissMode dismissMode, boolean z, UiMode uiMode, boolean z2, boolean z3, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, l3.c_2 continuation) {
        super(2, continuation);
        this.status = dismissMode;
        this.canRetry = z;
        this.mode = uiMode;
        this.forced = z2;
        this.allowManual = z3;
        this.visibleState = mutableState;
        this.errorState = mutableState2;
        this.retryState = mutableState3;
        this.manualState = mutableState4;
        this.waitingState = mutableState5;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new StateUpdateEffect(this.status, this.canRetry, this.mode, this.forced, this.allowManual, this.visibleState, this.errorState, this.retryState, this.manualState, this.waitingState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StateUpdateEffect stateUpdateEffect = (StateUpdateEffect) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        stateUpdateEffect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        MutableState mutableState = this.manualState;
        boolean z = this.forced;
        MutableState mutableState2 = this.visibleState;
        DismissMode dismissMode = this.status;
        // Example: status WAITING, canRetry false, forced false and a mode held in manual moves
        // that mode into waiting and clears manual. Status RETRY instead sets manual to mode and
        // clears waiting.
        if (dismissMode != null) {
            mutableState2.setValue(Boolean.TRUE);
            this.errorState.setValue(null);
            this.retryState.setValue(null);
            MutableState mutableState3 = this.waitingState;
            boolean z2 = this.canRetry;
            UiMode uiMode = this.mode;
            // canRetry takes priority over the status checks below, so any non-null status with
            // canRetry true sets manual to mode.
            if (z2) {
                mutableState.setValue(uiMode);
                mutableState3.setValue(null);
            } else if (dismissMode == DismissMode.WAITING && !z && mutableState.getValue() != null) {
                mutableState3.setValue(mutableState.getValue());
                mutableState.setValue(null);
            } else if (dismissMode == DismissMode.RETRY) {
                mutableState.setValue(uiMode);
                mutableState3.setValue(null);
            }
        } else if (z && !((Boolean) mutableState2.getValue()).booleanValue() && !this.allowManual) {
            mutableState2.setValue(Boolean.TRUE);
            mutableState.setValue(UiMode.MANUAL);
        }
        return f3.z_2.a;
    }
}
