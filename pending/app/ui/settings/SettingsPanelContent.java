/*
 * Recompose callback for the two top-level settings layouts: mode 0 replays
 * SettingsRoutes.SettingsRoute and every other mode replays SettingsScreenKt.settingsScreen. Both
 * receive the same PageCloseAction, list, eight no-argument actions and modifier, in the same
 * order, followed by two flag words. The first flag word is rebuilt from changedFlags with its
 * lowest bit set; the second, changedFlags1, is only normalized by updateChangedFlags, without
 * that bit.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.ui3.PageCloseAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SettingsPanelContent implements Function2 {
    /**
     * Selects the target layout; set by the last constructor argument.
     */
    public final int mode;
    public final PageCloseAction items;
    public final List list;
    public final Function0 onAction1;
    public final Function0 onAction2;
    public final Function0 onAction3;
    public final Function0 onAction4;
    public final Function0 onAction5;
    public final Function0 onAction6;
    public final Function0 onAction7;
    public final Function0 onAction8;
    /**
     * Typed as Modifier so both branches can share it; mode 0 narrows it to Modifier.Companion.
     */
    public final Modifier modifier;
    public final int changedFlags;
    public final int changedFlags1;

    /**
     * The eight actions are passed on in constructor order, so swapping two here swaps them in
     * both screens.
     */
    public SettingsPanelContent(
            PageCloseAction items,
            List list,
            Function0 onAction1,
            Function0 onAction2,
            Function0 onAction3,
            Function0 onAction4,
            Function0 onAction5,
            Function0 onAction6,
            Function0 onAction7,
            Function0 onAction8,
            Modifier modifier,
            int changedFlags,
            int changedFlags1,
            int mode) {
        this.mode = mode;
        this.items = items;
        this.list = list;
        this.onAction1 = onAction1;
        this.onAction2 = onAction2;
        this.onAction3 = onAction3;
        this.onAction4 = onAction4;
        this.onAction5 = onAction5;
        this.onAction6 = onAction6;
        this.onAction7 = onAction7;
        this.onAction8 = onAction8;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The composer cast happens before the switch, so a wrong argument type fails the same way
        // in both modes.
        int i = this.mode;
        Composer composer = (Composer) composerArg;
        switch (i) {
            case 0:
                ((Integer) changedArg).getClass();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
                // Mode 0 requires the stored modifier to be Modifier.Companion; any other Modifier
                // makes the cast in this call throw ClassCastException.
                SettingsRoutes.SettingsRoute(
                        this.items,
                        this.list,
                        this.onAction1,
                        this.onAction2,
                        this.onAction3,
                        this.onAction4,
                        this.onAction5,
                        this.onAction6,
                        this.onAction7,
                        this.onAction8,
                        (Modifier.Companion) this.modifier,
                        composer,
                        updateChangedFlags,
                        updateChangedFlags2);
                return Unit.INSTANCE;
            // Any mode other than 0, negative ones too, ends here and passes the modifier without
            // a cast, so any Modifier works.
            default:
                ((Integer) changedArg).getClass();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
                SettingsScreenKt.settingsScreen(
                        this.items,
                        this.list,
                        this.onAction1,
                        this.onAction2,
                        this.onAction3,
                        this.onAction4,
                        this.onAction5,
                        this.onAction6,
                        this.onAction7,
                        this.onAction8,
                        this.modifier,
                        composer,
                        updateChangedFlags3,
                        updateChangedFlags4);
                return Unit.INSTANCE;
        }
    }
}
