/*
 * Recompose callback that replays one of six settings routes, chosen by mode, with the captured
 * PageCloseAction, Modifier.Companion and SettingsViewModel. Every route takes those three
 * arguments plus the composer and a flag word built the same way: the stored changedFlags with the
 * lowest bit set, run through updateChangedFlags. The changed value Compose passes in is only
 * cast, once, before the switch.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.valmetia.newime.feature.settings.SettingsViewModel;

import app.ui3.PageCloseAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SettingsScreenContent implements Function2 {
    public final int mode;
    public final PageCloseAction items;
    public final Modifier.Companion modifier;
    public final SettingsViewModel viewModel;
    public final int changedFlags;

    /**
     * mode is the last constructor argument even though it is stored first.
     */
    public SettingsScreenContent(
            PageCloseAction items,
            Modifier.Companion modifier,
            SettingsViewModel viewModel,
            int changedFlags,
            int mode) {
        this.mode = mode;
        this.items = items;
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.mode;
        Composer composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Mode mapping: 0 sidebar symbols, 1 clipboard, 2 handwriting, 3 candidate text size, 4
        // input settings, anything else keyboard feedback.
        switch (i) {
            case 0:
                // Flags are rebuilt on each call; the instance keeps only the original word.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.SidebarSymbolsRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.ClipboardSettingsRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                int updateChangedFlags22 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.HandwritingSettingsRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags22);
                return Unit.INSTANCE;
            case 3:
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.CandidateTextSizeRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags3);
                return Unit.INSTANCE;
            case 4:
                int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.InputSettingsRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags4);
                return Unit.INSTANCE;
            // Modes 5 and above and all negative modes fall to KeyboardFeedbackRoute, so an
            // out-of-range mode still shows a screen rather than failing.
            default:
                int updateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                SettingsRoutes.KeyboardFeedbackRoute(this.items, this.modifier, this.viewModel, composer, updateChangedFlags5);
                return Unit.INSTANCE;
        }
    }
}
