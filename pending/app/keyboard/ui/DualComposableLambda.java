/*
 * Replays one of two voice-language composables from saved arguments, so Compose can restart that
 * call from its recompose scope. Both targets receive the same text, item list, selection
 * callback, click callback and change bits. Only the kind value, fixed at construction, decides
 * which one is called. invoke takes the Composer from its first argument and ignores the second.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.ui.settings.VoiceSettingsContent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DualComposableLambda implements Function2 {
    public final Function1 onSelect;
    public final Function0 onClick;
    public final int kind;
    public final int changed;
    public final String text;
    public final List items;

    public DualComposableLambda(String str, List list, Function1 function1, Function0 function0, int i, int i2) {
        this.kind = i2;
        this.text = str;
        this.items = list;
        this.onSelect = function1;
        this.onClick = function0;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Kind 0 draws the keyboard dialog; every other value, not only 1, falls through to the
        // settings sheet.
        switch (this.kind) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    // Bit 0 is forced on in the saved change bits before updateChangedFlags
                    // normalises them, the usual Compose step when re-running a restartable call.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    KeyboardDialogsKt.voiceLanguageDialog(this.text, this.items, this.onSelect, this.onClick, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) o;
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                    VoiceSettingsContent.voiceLanguageSheet(this.text, this.items, this.onSelect, this.onClick, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
