/*
 * Recompose callback for SettingsControls.ToggleRow that replays the five captured arguments with
 * the given composer.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LabeledSliderContent implements Function2 {
    public final String label;
    public final boolean enabled;
    public final Function1 onValueChange;
    public final boolean active;
    public final float value;
    public final int steps;
    public final int changedFlags;

    public LabeledSliderContent(
            String label,
            boolean enabled,
            Function1 onValueChange,
            boolean active,
            float value,
            int steps,
            int changedFlags) {
        this.label = label;
        this.enabled = enabled;
        this.onValueChange = onValueChange;
        this.active = active;
        this.value = value;
        this.steps = steps;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // The constructor's sixth argument, stored as steps, is the one normalized here with its
        // lowest bit set and passed as the composer flag word; the seventh, stored as
        // changedFlags, goes through unchanged as ToggleRow's last argument. The changed value
        // Compose passes in is only cast, which throws on a non-Integer.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.steps | 1);
        SettingsControls.ToggleRow(
                this.label,
                this.enabled,
                this.onValueChange,
                this.active,
                this.value,
                composer,
                updateChangedFlags,
                this.changedFlags);
        return Unit.INSTANCE;
    }
}
