/*
 * Holds up to four captured arguments and a changed-flag word, and when the Compose runtime calls
 * it with a Composer it re-runs one of twelve composables picked by switching_field: dialogs,
 * clipboard items, a skin layer, customer service, settings and tutorial screens, a photo source
 * dialog and the splash ad host. A constructor fixes the slots and the selector once, so each
 * instance always restarts the same composable. Every branch casts the stored Objects back to its
 * target's parameter types, recomputes the flags from the captured changed value, calls the target
 * and returns the same constant.
 */
package app.ui2;

import app.config2.CustomerServiceConfig;
import app.keyboard.ui.KeyboardTextPanels;
import app.keyboard.ui.SkinVisualAssets;
import app.member.PurchaseConfirmationDialogsKt;
import app.settings.backup.UserSettings;
import app.skin.SkinBackground;
import app.tutorial.LoadState;
import app.tutorial.TutorialRoutes;
import app.tutorial.TutorialScreenKt;
import app.ui.KeyboardSkin;
import app.ui.settings.InputSettingsContent;
import app.ui.settings.SidebarSymbolsContent;
import app.ui3.PageCloseAction;
import app.ui3.PhotoReadScreenKt;
import app.ads.AdController;
import app.ads.AppAdUi;

import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;

import com.valmetia.newime.feature.tutorial.TutorialViewModel;

import feature.mine.ui.MineSupportScreens;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function8;

/**
 * Restart lambda shared by several composables; switching_field selects which one is re-invoked.
 */
public final class ComposeDispatcher implements Function2 {
    /**
     * Picks the branch in invoke. The typed constructors set 0, 5 and 9, and the general
     * constructor takes any value; values outside 0 to 10 fall to the default branch, the splash
     * ad host.
     */
    public final int switching_field;
    /**
     * The four Object slots are untyped, and each constructor fills them in its own order. Each
     * invoke branch reads them back in the order its target expects, so a slot holding the wrong
     * type fails with ClassCastException only when invoke runs, not at construction.
     */
    public final Object second;
    public final Object third;
    public final Object first;
    public final Object fourth;
    /**
     * Changed-flag word captured from the original composition. invoke ORs in bit 0 before handing
     * it on, which makes the restarted call recompose rather than skip.
     */
    public final int changed;

    /**
     * Builds the TutorialDetailScreen restart (selector 9). The LoadState goes into second, the
     * close action into third and the callback into first, which matches case 9's read order of
     * second, third, first, fourth.
     */
    public ComposeDispatcher(LoadState second, PageCloseAction third, Function0 first, Modifier.Companion fourth, int changed) {
        this.switching_field = 9;
        this.second = second;
        this.third = third;
        this.first = first;
        this.fourth = fourth;
        this.changed = changed;
    }

    /**
     * General form for every selector without a typed constructor. The caller must pass objects
     * whose runtime types match the branch for switchingField, for example a String, a
     * KeyboardSkin, a Modifier and a Function1 for 1.
     */
    public ComposeDispatcher(Object first, Object second, Object third, Object fourth, int changed, int switchingField) {
        this.switching_field = switchingField;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.changed = changed;
    }

    /**
     * Builds the AppDialog.showDialog restart (selector 0). The DialogPosition is stored in third
     * and the second callback in second, and case 0 passes them in the order first, third, second,
     * fourth.
     */
    public ComposeDispatcher(Function0 first, DialogPosition third, Function0 second, ComposableLambda fourth, int changed) {
        this.switching_field = 0;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.changed = changed;
    }

    /**
     * Builds the CustomerServicePage restart (selector 5). The config sits in second and the
     * callback in first, and case 5 swaps them back so the config becomes the first argument.
     */
    public ComposeDispatcher(CustomerServiceConfig second, Function0 first, Function2 third, Modifier.Companion fourth, int changed) {
        this.switching_field = 5;
        this.second = second;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.changed = changed;
    }

    /**
     * The runtime passes a Composer and a boxed int. The int is unboxed, so a null or non-Integer
     * second argument throws, but the flags forwarded are derived only from the captured changed
     * value.
     */
    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        switch (this.switching_field) {
            case 0: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // The value handed to updateChangedFlags always has bit 0 set; for example, a
                // captured changed of 6 becomes 7.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AppDialog.showDialog((Function0) this.first, (DialogPosition) this.third, (Function0) this.second, (ComposableLambda) this.fourth, composer, updateChangedFlags);
                // Each branch returns this same constant after its composable call, so the caller
                // gets no per-branch result.
                return f3.z_2.a;
            }
            case 1: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Cases 1 and 2 differ only in whether the first slot holds one String or a List
                // of items. Both read the skin, Modifier and Function1 from the same slots.
                KeyboardTextPanels.ClipboardItem((String) this.first, (KeyboardSkin) this.second, (Modifier) this.third, (Function1) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 2: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                KeyboardTextPanels.ClipboardFlexItems((List) this.first, (KeyboardSkin) this.second, (Modifier) this.third, (Function1) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 3: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                SkinVisualAssets.drawSkinSurfaceLayer((String) this.first, (SkinBackground) this.second, (ImageBitmap) this.third, (Modifier) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 4: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PurchaseConfirmationDialogsKt.renewalAgreementDialog((Function0) this.first, (Function0) this.second, (String) this.third, (String) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 5: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Casting to Modifier.Companion means this branch accepts only the companion
                // object itself, not a built modifier chain. Branches 6 to 9 have the same
                // restriction on their Modifier slot.
                MineSupportScreens.CustomerServicePage((CustomerServiceConfig) this.second, (Function0) this.first, (Function2) this.third, (Modifier.Companion) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 6: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                InputSettingsContent.inputSettingsScreen((UserSettings) this.first, (PageCloseAction) this.second, (Function8) this.third, (Modifier.Companion) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 7: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                SidebarSymbolsContent.sidebarSymbolsScreen((UserSettings) this.first, (PageCloseAction) this.second, (Function3) this.third, (Modifier.Companion) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 8: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Here the Modifier.Companion is read from third and the TutorialViewModel from
                // fourth, unlike the neighbouring branches.
                TutorialRoutes.showTutorialDetail((String) this.first, (PageCloseAction) this.second, (Modifier.Companion) this.third, (TutorialViewModel) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 9: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TutorialScreenKt.TutorialDetailScreen((LoadState) this.second, (PageCloseAction) this.third, (Function0) this.first, (Modifier.Companion) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 10: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // All four slots are Function0 callbacks here, so the casts cannot catch them
                // being stored in the wrong order.
                PhotoReadScreenKt.photoReadSourceDialog((Function0) this.first, (Function0) this.second, (Function0) this.third, (Function0) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            // Reached for selector 11 and any other unlisted value. The ComponentActivity,
            // AdController, FrameLayout and Function2 are passed in slot order.
            default: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                AppAdUi.RunSplashHostEffect((ComponentActivity) this.first, (AdController) this.second, (FrameLayout) this.third, (Function2) this.fourth, composer, updateChangedFlags);
                return f3.z_2.a;
            }
        }
    }
}
