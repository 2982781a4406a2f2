/*
 * Restart lambda that re-runs UserInfoAction with its captured title text, callback, modifier,
 * arrow colour and enabled flag, the changed word with bit 0 set, and the int stored as $title.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TitledActionLambda implements Function2 {
    /**
     * The colour is held as a raw long and passed through without conversion.
     */
    public final long $arrowColor;
    public final int $changed;
    public final boolean $enabled;
    public final Modifier $modifier;
    public final int $title;
    public final String $titleIcon;
    public final Function0 $value;

    public TitledActionLambda(String titleIcon, Function0 value, Modifier modifier, long arrowColor, boolean enabled, int changed, int title) {
        this.$titleIcon = titleIcon;
        this.$value = value;
        this.$modifier = modifier;
        this.$arrowColor = arrowColor;
        this.$enabled = enabled;
        this.$changed = changed;
        this.$title = title;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        Composer composer = (Composer) rawComposer;
        ((Integer) rawChanged).intValue();
        // $titleIcon supplies the leading String. $title, an int, follows the flags unchanged as
        // the last argument.
        UserInfoComponentsKt.UserInfoAction((String) this.$titleIcon, (Function0) this.$value, this.$modifier, this.$arrowColor, this.$enabled, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1), this.$title);
        return f3.z_2.a;
    }
}
