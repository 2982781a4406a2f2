/*
 * Recompose callback shared by two settings screens: mode 0 replays
 * InputSettingsContent.candidateTextSizeScreen and any other mode replays
 * handwritingSettingsScreen, both with the same captured settings, PageCloseAction, callback and
 * Modifier.Companion. Each branch casts Compose's changed argument only as a type check and
 * derives the flag word from the stored changedFlags with the lowest bit set.
 */
package app.ui.settings;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.settings.backup.UserSettings;

import app.ui3.PageCloseAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ModifierContent implements Function2 {
    public final int mode;
    public final UserSettings state;
    public final PageCloseAction items;
    public final Function1 function;
    public final Modifier.Companion modifier;
    public final int changedFlags;

    /**
     * mode comes last in the constructor but is stored first; callers pick the screen by this
     * trailing argument.
     */
    public ModifierContent(
            UserSettings state,
            PageCloseAction items,
            Function1 function,
            Modifier.Companion modifier,
            int changedFlags,
            int mode) {
        this.mode = mode;
        this.state = state;
        this.items = items;
        this.function = function;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int i = this.mode;
        if (i == 0) {
            Composer composer = (Composer) composerArg;
            ((Integer) changedArg).getClass();
            int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
            InputSettingsContent.candidateTextSizeScreen(this.state, this.items, this.function, this.modifier, composer, updateChangedFlags);
            return Unit.INSTANCE;
        }

        // Every mode other than 0, including negatives, reaches this branch.
        Composer composer2 = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        InputSettingsContent.handwritingSettingsScreen(this.state, this.items, this.function, this.modifier, composer2, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
