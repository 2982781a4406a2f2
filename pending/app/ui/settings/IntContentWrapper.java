/*
 * Recompose callback that re-runs InputSettingsContent.handwritingPreview with the int it
 * captured; the changed value Compose passes in is only cast, and the stored flags, with the
 * lowest bit set, are passed through updateChangedFlags instead.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class IntContentWrapper implements Function2 {
    public final int value;
    public final int changedFlags;

    public IntContentWrapper(int value, int changedFlags) {
        this.value = value;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).intValue();
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        InputSettingsContent.handwritingPreview(this.value, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
