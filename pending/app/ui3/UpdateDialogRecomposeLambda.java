/*
 * Recomposition callback that calls UpdateDialog.show again with the state and the three handlers
 * captured when it was created. The mode field picks a switch branch, and both branches make the
 * identical call.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class UpdateDialogRecomposeLambda implements Function2 {
    public final int mode;
    public final int changed;
    public final Function0 onConfirm;
    public final Function0 onLater;
    public final Function0 onDismiss;
    public final UpdateUiState state;

    public UpdateDialogRecomposeLambda(UpdateUiState state, Function0 onConfirm, Function0 onLater, Function0 onDismiss, int changed, int mode) {
        this.mode = mode;
        this.state = state;
        this.onConfirm = onConfirm;
        this.onLater = onLater;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Both modes recompose the same dialog.
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // OR-ing in 1 sets the force bit, so the call re-runs instead of skipping. For
                // example, changed 6 becomes 7 before updateChangedFlags.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UpdateDialog.show(this.state, this.onConfirm, this.onLater, this.onDismiss, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                UpdateDialog.show(this.state, this.onConfirm, this.onLater, this.onDismiss, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
