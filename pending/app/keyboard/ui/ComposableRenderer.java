/*
 * Replays one of seven composable calls from stored arguments, chosen by kind. Five constructors
 * fill four untyped slots (first, second, third, fourth), a flag and the changed bits. Kinds 2, 5
 * and 6 are fixed by their constructors, while the skin constructor and the scope/label
 * constructor take kind from the caller. invoke casts each slot back to the type its target
 * expects, so a constructor paired with a kind it does not fit throws ClassCastException.
 */
package app.keyboard.ui;

import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavDestination;
import androidx.navigation.NavHostController;

import app.settings.backup.Gender;
import app.ui.KeyboardSkin;
import app.dispatch.InputMethod;
import app.ui.settings.VoiceSettingsContent;
import app.ui3.BottomNavigationBar;
import app.ui3.PageCloseAction;
import app.ui3.SetupScreens;
import feature.mine.ui.GenderPreferenceScreenKt;
import feature.mine.ui.MinePageComponents;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableRenderer implements Function2 {

    public final Object first;

    public final Object third;

    public final boolean flag;

    public final Object second;

    public final int changedBits;

    public final Object fourth;

    /**
     * Target chosen in invoke: 0 symbolKeyboard, 1 strokeKeys, 2 GenderPreferenceScreen, 3
     * fidelityTab, 4 speakerOptionCard, 5 AppBottomNavigationBar. Kind 6 and any unlisted value
     * fall to privacyAgreementRoute.
     */
    public final int kind;

    public ComposableRenderer(boolean flag, NavDestination destination, NavHostController navController, Function0 onClick, Function1 onNavigate, int changedBits) {
        this.kind = 5;
        this.flag = flag;
        this.first = destination;
        this.third = navController;
        this.fourth = onClick;
        this.second = onNavigate;
        this.changedBits = changedBits;
    }

    public ComposableRenderer(Gender gender, boolean flag, Function1 onSelect, PageCloseAction closeAction, Modifier.Companion modifier, int changedBits) {
        this.kind = 2;
        this.first = gender;
        this.flag = flag;
        this.second = onSelect;
        this.third = closeAction;
        this.fourth = modifier;
        this.changedBits = changedBits;
    }

    /**
     * Meant for kinds 0 and 1: value goes into fourth and is cast to InputMethod for kind 0 or to
     * List for kind 1.
     */
    public ComposableRenderer(KeyboardSkin skin, KeyVisuals visuals, Object value, boolean flag, Function1 onSelect, int changedBits, int kind) {
        this.kind = kind;
        this.first = skin;
        this.third = visuals;
        this.fourth = value;
        this.flag = flag;
        this.second = onSelect;
        this.changedBits = changedBits;
    }

    /**
     * Meant for kinds 3 and 4: scope is cast to RowScopeInstance for kind 3 but to String for kind
     * 4, where first and third both become strings.
     */
    public ComposableRenderer(Object scope, String label, boolean flag, Function0 onClick, Modifier modifier, int changedBits, int kind) {
        this.kind = kind;
        this.first = scope;
        this.third = label;
        this.flag = flag;
        this.fourth = onClick;
        this.second = modifier;
        this.changedBits = changedBits;
    }

    /**
     * Kind 6 keeps its two actions in first and third and its Function1 in second, matching the
     * argument order of privacyAgreementRoute.
     */
    public ComposableRenderer(Function0 function0, Function0 function02, Function1 function1, boolean z, Modifier.Companion companion, int i) {
        this.kind = 6;
        this.first = function0;
        this.third = function02;
        this.second = function1;
        this.flag = z;
        this.fourth = companion;
        this.changedBits = i;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // ORing with 1 sets the lowest changed bit before updateChangedFlags on every replay; the
        // second invoke argument is not read.
        int flags = this.changedBits;
        switch (this.kind) {
            case 0:
                KeyboardInputModes.symbolKeyboard((KeyboardSkin) this.first, (KeyVisuals) this.third, (InputMethod) this.fourth, this.flag, (Function1) this.second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            case 2:
                GenderPreferenceScreenKt.GenderPreferenceScreen((Gender) this.first, this.flag, (Function1) this.second, (PageCloseAction) this.third, (Modifier.Companion) this.fourth, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            case 5:
                BottomNavigationBar.AppBottomNavigationBar(this.flag, (NavDestination) this.first, (NavHostController) this.third, (Function0) this.fourth, (Function1) this.second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            // This default sits among the cases but runs only for kinds that no case lists, which
            // here means 6 or any unknown value.
            default:
                SetupScreens.privacyAgreementRoute((Function0) this.first, (Function0) this.third, (Function1) this.second, this.flag, (Modifier.Companion) this.fourth, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            case 3:
                MinePageComponents.fidelityTab((RowScopeInstance) this.first, (String) this.third, this.flag, (Function0) this.fourth, (Modifier) this.second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            case 1:
                KeyboardKeyLayouts.strokeKeys((KeyboardSkin) this.first, (KeyVisuals) this.third, (List) this.fourth, this.flag, (Function1) this.second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;

            case 4:
                VoiceSettingsContent.speakerOptionCard((String) this.first, (String) this.third, this.flag, (Function0) this.fourth, (Modifier) this.second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
                return f3.z_2.a;
        }
    }

}
