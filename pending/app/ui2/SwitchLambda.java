/*
 * Restart lambda for two composables that capture the same shape of two booleans, two objects and
 * two ints. The constructor with a leading boolean and a Function1 sets selector 0 and re-runs
 * FidelitySwitch; the one taking a String and a Function0 sets selector 1 and re-runs
 * PersonalProfileAction.
 */
package app.ui2;

import feature.mine.ui.PersonalProfileSectionKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SwitchLambda implements Function2 {
    /**
     * Only the two constructors set this, to 0 or 1. invoke treats any value other than 0 as
     * PersonalProfileAction.
     */
    public final int switching_field;
    public final boolean $checked;
    public final int $changed;
    public final boolean $enabled;
    public final int $title;
    /**
     * What $value and $titleIcon hold depends on the selector. For 0 they hold the Modifier and
     * the Function1 callback; for 1 they hold the Function0 callback and the String.
     */
    public final Object $value;
    public final Object $titleIcon;

    public SwitchLambda(String titleIcon, Function0 value, boolean checked, boolean enabled, int changed, int title) {
        this.switching_field = 1;
        this.$titleIcon = titleIcon;
        this.$value = value;
        this.$checked = checked;
        this.$enabled = enabled;
        this.$changed = changed;
        this.$title = title;
    }

    public SwitchLambda(boolean checked, Function1 titleIcon, Modifier value, boolean enabled, int changed, int title) {
        this.switching_field = 0;
        this.$checked = checked;
        this.$titleIcon = titleIcon;
        this.$value = value;
        this.$enabled = enabled;
        this.$changed = changed;
        this.$title = title;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        switch (this.switching_field) {
            case 0: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
                // $title goes unchanged after the recomputed flags as the final int argument.
                FidelitySwitchKt.FidelitySwitch(this.$checked, (Function1) this.$titleIcon, (Modifier) this.$value, this.$enabled, composer, updateChangedFlags, this.$title);
                return f3.z_2.a;
            }
            default: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // $checked and $enabled feed PersonalProfileAction in the same positions they feed
                // FidelitySwitch.
                PersonalProfileSectionKt.PersonalProfileAction((String) this.$titleIcon, (Function0) this.$value, this.$checked, this.$enabled, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), this.$title);
                return f3.z_2.a;
            }
        }
    }
}
