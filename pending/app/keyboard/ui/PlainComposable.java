/*
 * Restart lambda that re-runs KeyboardChromeKt.modeSelector on a Composer with the input
 * preferences, three flags and change callback captured at construction.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.settings.backup.InputPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PlainComposable implements Function2 {
    public final InputPreferences preferences;
    public final boolean enabled;
    public final boolean pressed;
    public final boolean expanded;
    public final Function1 onChange;
    public final int changed;
    public final int defaultFlags;

    /**
     * Stores the arguments in the order that modeSelector takes them, with no checks.
     */
    public PlainComposable(InputPreferences inputPreferences, boolean enabled, boolean pressed, boolean expanded, Function1 function1, int changed, int defaultFlags) {
        this.preferences = inputPreferences;
        this.enabled = enabled;
        this.pressed = pressed;
        this.expanded = expanded;
        this.onChange = function1;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The Integer argument is cast and null-checked, but its value is not used.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The low bit is set on the saved mask before updateChangedFlags; defaultFlags is
        // forwarded untouched.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Function1 function1 = this.onChange;
        int defaultFlags = this.defaultFlags;
        KeyboardChromeKt.modeSelector(this.preferences, this.enabled, this.pressed, this.expanded, function1, composer, updatedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
