/*
 * Stores the arguments of one of two composable calls and replays that call with the Composer it
 * is invoked with. Kind 0, set by the first constructor, replays
 * KeyboardInputModes.symbolCategoryButton. Kind 1, set by the second, replays
 * MineSupportScreens.AboutPage. The untyped fields hold different types for each kind and are cast
 * back in invoke, so each value must stay in the slot its constructor gives it.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.config2.AboutConfig;
import app.ui.KeyboardSkin;
import app.ui2.ButtonEmphasis;
import feature.mine.ui.MineSupportScreens;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableInvoker implements Function2 {

    public final Object first;

    public final boolean enabled;

    public final Object second;

    public final Object third;

    public final Object modifier;

    public final Object text;

    public final Function0 onClick;

    public final int changedFlags;

    /**
     * Fixed by the constructor used: 0 for the symbol category button, 1 for the about page.
     * invoke sends every value other than 0 to the about page.
     */
    public final int kind;

    public ComposableInvoker(SymbolCategory category, boolean enabled, KeyboardSkin skin, KeyVisuals visuals, Modifier modifier, ButtonEmphasis emphasis, Function0 onClick, int changedFlags) {
        this.kind = 0;
        this.first = category;
        this.enabled = enabled;
        this.second = skin;
        this.third = visuals;
        this.modifier = modifier;
        this.text = emphasis;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    public ComposableInvoker(AboutConfig config, Function0 function0, Function2 function2, Modifier.Companion companion, boolean z, Function1 function1, String str, int i) {
        this.kind = 1;
        this.first = config;
        this.onClick = function0;
        this.second = function2;
        this.third = companion;
        this.enabled = z;
        this.modifier = function1;
        this.text = str;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The stored bits are ORed with 1, setting the lowest bit, before updateChangedFlags on
        // every replay; the second invoke argument is never read.
        int intValue = this.changedFlags;
        switch (this.kind) {
            case 0:
                KeyboardInputModes.symbolCategoryButton((SymbolCategory) this.first, this.enabled, (KeyboardSkin) this.second, (KeyVisuals) this.third, (Modifier) this.modifier, (ButtonEmphasis) this.text, (Function0) this.onClick, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(intValue | 1));
                return f3.z_2.a;
            default:
                MineSupportScreens.AboutPage((AboutConfig) this.first, (Function0) this.onClick, (Function2) this.second, (Modifier.Companion) this.third, this.enabled, (Function1) this.modifier, (String) this.text, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(intValue | 1));
                return f3.z_2.a;
        }
    }
}
