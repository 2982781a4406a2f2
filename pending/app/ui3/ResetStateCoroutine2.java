/*
 * Coroutine body that resets a group of Compose state holders when keepVisible is false and the
 * update modal policy asks to clear business dialogs. It never suspends. create rebuilds an
 * instance with the same captured values and must keep the constructor's parameter order.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResetStateCoroutine2 extends SuspendLambda implements Function2 {
    public final boolean isCompact;
    public final boolean keepVisible;
    public final MutableState errorState;
    public final MutableState flagState;
    public final MutableState focusRequester;
    public final MutableState modeState;
    public final MutableState selectionState;
    public final MutableState session;
    public final MutableState textState;
    public final UpdateModalPolicy visibleState;

    /**
     * Parameters map in order to errorState, session, focusRequester, selectionState, textState,
     * modeState and flagState. Swapping two would reset the wrong state.
     */
    public ResetStateCoroutine2(boolean z, UpdateModalPolicy updateModalPolicy, boolean z2, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, Continuation continuation) {
        super(2, continuation);
        this.keepVisible = z;
        this.visibleState = updateModalPolicy;
        this.isCompact = z2;
        this.errorState = mutableState;
        this.session = mutableState2;
        this.focusRequester = mutableState3;
        this.selectionState = mutableState4;
        this.textState = mutableState5;
        this.modeState = mutableState6;
        this.flagState = mutableState7;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        MutableState mutableState = this.focusRequester;
        MutableState mutableState2 = this.selectionState;
        MutableState mutableState3 = this.textState;
        MutableState mutableState4 = this.modeState;
        MutableState mutableState5 = this.flagState;
        return new ResetStateCoroutine2(this.keepVisible, this.visibleState, this.isCompact, this.errorState, this.session, mutableState, mutableState2, mutableState3, mutableState4, mutableState5, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ResetStateCoroutine2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume value is rethrown, so no state changes.
        ResultUtils.throwIfFailed(obj);
        // Example: keepVisible false with clearBusinessDialogs true runs the reset. keepVisible
        // true, or a policy that does not clear, leaves every state as it was.
        if (!this.keepVisible && this.visibleState.clearBusinessDialogs) {
            this.errorState.setValue(null);
            this.session.setValue(Boolean.FALSE);
            // Unlike its neighbours, this state is set through AppNavigationKt.setTrue rather than
            // to false or null.
            AppNavigationKt.setTrue(this.focusRequester);
            this.selectionState.setValue(Boolean.FALSE);
            // Text is kept in compact mode and cleared otherwise.
            if (!this.isCompact) {
                this.textState.setValue(null);
            }
            MutableState mutableState = this.modeState;
            // Only a MANUAL mode is cleared; any other mode, or null, stays.
            if (((ResetMode) mutableState.getValue()) == ResetMode.MANUAL) {
                mutableState.setValue(null);
            }
            this.flagState.setValue(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
