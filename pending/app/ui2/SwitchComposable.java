/*
 * Replays one single-flag composable. A discriminator$0 of 0 calls
 * WeeklyActivityComponentsKt.offerHero, and any other value calls
 * KeyboardDialogsKt.voiceLanguageIndicator. Each call gets the captured flag, the Composer and the
 * mask with its lowest bit set.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.keyboard.ui.KeyboardDialogsKt;

public final class SwitchComposable implements Function2 {
    public final int $$changed;
    public final int discriminator$0;
    public final boolean $enabled;

    public SwitchComposable(boolean enabled, int changedFlags, int i) {
        this.discriminator$0 = i;
        this.$enabled = enabled;
        this.$$changed = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.discriminator$0;
        Composer composer = (Composer) obj;
        // The Integer cast happens before the switch, so a non-Integer argument fails before
        // either call runs.
        Integer num = (Integer) obj2;
        switch (i) {
            case 0:
                // Only the null check matters here; the value is discarded.
                num.getClass();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                WeeklyActivityComponentsKt.offerHero(this.$enabled, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                num.intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                KeyboardDialogsKt.voiceLanguageIndicator(this.$enabled, composer, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
