/*
 * Finishes an active item when invoked with a Boolean. In KEEP_OPEN mode it forwards any pending
 * text first. It then clears the active item and result, optionally stores the timestamp, marks
 * the status TERMINAL and may call onClose. All values are fixed at construction, so one instance
 * replays the same finish each time.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class KeepOpenResetHandler implements Function1 {
    public final DismissMode dismissMode;
    public final String pendingText;
    public final Function1 onPendingText;
    public final boolean saveTimestamp;
    public final long timestamp;
    public final boolean closeOnFinish;
    public final boolean closeOnExit;
    public final Function0 onClose;
    public final MutableState activeItemState;
    public final MutableState activeResultState;
    public final MutableState timestampState;
    public final MutableState statusState;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        // Pending text is forwarded only in KEEP_OPEN mode and only when it is non-null. In other
        // modes it is dropped.
        if (this.dismissMode == DismissMode.KEEP_OPEN) {
            String str = this.pendingText;
            if (str != null) {
                this.onPendingText.invoke(str);
            }
        }
        // The item and result are cleared before the status becomes TERMINAL.
        this.activeItemState.setValue(null);
        this.activeResultState.setValue(null);
        // The stored timestamp is the one captured at construction, not the time of this call.
        if (this.saveTimestamp) {
            MutableState mutableState = this.timestampState;
            Long lValueOf = Long.valueOf(this.timestamp);
            mutableState.setValue(lValueOf);
        }
        this.statusState.setValue(StatusKind.TERMINAL);
        // If closeOnFinish is true and the argument is false, onClose runs. If the argument is
        // true, nothing closes whatever the flags. If both flags are false, nothing closes
        // whatever the argument.
        if ((this.closeOnFinish || this.closeOnExit) && !zBooleanValue) {
            this.onClose.invoke();
        }
        return Unit.INSTANCE;
    }

    public KeepOpenResetHandler(DismissMode dismissMode, String str, Function1 function1, boolean z, long j, boolean z2, boolean z3, Function0 function0, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.dismissMode = dismissMode;
        this.pendingText = str;
        this.onPendingText = function1;
        this.saveTimestamp = z;
        this.timestamp = j;
        this.closeOnFinish = z2;
        this.closeOnExit = z3;
        this.onClose = function0;
        this.activeItemState = mutableState;
        this.activeResultState = mutableState2;
        this.timestampState = mutableState3;
        this.statusState = mutableState4;
    }
}
