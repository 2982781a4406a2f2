/*
 * Recomposition callback that renders the H5 dialog queue again through
 * H5DialogHost.renderDialogQueue. It passes the captured changed flags with the force bit set.
 * Both mode branches make the same call.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.h5.H5DialogHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentRecomposer implements Function2 {

    public final int mode;
    public final H5DialogQueue queue;
    public final int changed;

    public ContentRecomposer(H5DialogQueue h5DialogQueue, int changed, int mode) {
        this.mode = mode;
        this.queue = h5DialogQueue;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // OR-ing in 1 forces the re-run. For example, a captured changed value of 4
                // becomes 5 before updateChangedFlags.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                H5DialogHost.renderDialogQueue(this.queue, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                H5DialogHost.renderDialogQueue(this.queue, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            }
        }
    }
}
