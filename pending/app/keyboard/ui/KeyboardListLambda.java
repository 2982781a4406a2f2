/*
 * One restart lambda class serves two list composables. Depending on $$default it replays either
 * the member benefits panel or the settings menu card, each with the same captured list and
 * changed mask.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.ui.settings.SettingsScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KeyboardListLambda implements Function2 {
    // 0 restarts the member benefits list, anything else the settings menu card
    public final int $$default;
    public final List $items;
    public final int $changed;

    public KeyboardListLambda(List list, int changed, int default$) {
        this.$$default = default$;
        this.$items = list;
        this.$changed = changed;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Any nonzero value selects the settings card, not just 1.
        switch (this.$$default) {
            case 0:
                Composer composer = (Composer) p1;
                ((Integer) p2).intValue();
                // Bit 0 of the mask is forced on so this replay is not skipped.
                KeyboardReplyMemberPanels.KeyboardMemberBenefits(this.$items, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
            default:
                Composer settingsComposer = (Composer) p1;
                ((Integer) p2).intValue();
                SettingsScreenKt.settingsMenuCard(this.$items, settingsComposer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
                return Unit.INSTANCE;
        }
    }
}
