/*
 * Restart lambda with three captured slots, a changed-flag word and a selector; when the Compose
 * runtime invokes it with a Composer, the selector decides which composable or library helper runs
 * again. Selectors 0 to 15 cast the slots to the target's parameter types, set bit 0 of the
 * captured flags and return a shared constant. Selectors 16, 17 and any other value pass the
 * captured flags and the incoming int, unaltered, to lifecycle-effect or navigation helpers and
 * return whatever those return. The only constructor takes the selector as an argument, so the
 * caller must match the slot contents to it.
 */
package app.ui2;

import app.config2.HomeTab2;
import app.config2.PhraseGroupConfig;
import app.home.state.HomePhrasesContent;
import app.home.state.HomeScreen;
import app.home.state.VoiceReadingComposables;
import app.keyboard.ui.KeyboardKeyLayouts;
import app.keyboard.ui.KeyVisuals;
import app.keyboard.ui.KeyboardTextPanels;
import app.keyboard.ui.SkinVisualAssets;
import app.member.PurchaseConfirmationDialogsKt;
import app.skin.ImageSource;
import app.skin.VoiceSkinSurface;
import app.ui.KeyboardSkin;
import feature.mine.ui.MinePageComponents;
import feature.mine.ui.MineScreenComposables;
import feature.mine.ui.MineSupportScreens;
import feature.mine.ui.SubscriptionManageScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleEffectKt;
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope;
import androidx.lifecycle.compose.LifecycleStartStopEffectScope;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.compose.NavBackStackEntryProviderKt;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart lambda shared by several composables; switching_field selects which one is re-invoked.
 */
public final class ScreenDispatcher implements Function2 {
    /**
     * Values 0 to 17 have their own branches. Anything else, negatives included, goes to the
     * NavBackStackEntry branch.
     */
    public final int switching_field;
    /**
     * Slot types depend on the selector and are checked only by the casts in invoke. A mismatch
     * therefore surfaces as ClassCastException when the runtime restarts the scope, not when the
     * object is built.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Branches 0 to 15 OR this value with 1 before updateChangedFlags. Branches 16 and 17 and the
     * default forward it as is, alongside the incoming int.
     */
    public final int changed;

    /**
     * Each instance's behaviour is fixed here. For example, three Function0 callbacks with 11
     * select userAgreementDialog, and a List, a HomeTab2 and a Function1 with 5 select HomeTabRow.
     */
    public ScreenDispatcher(Object first, Object second, Object third, int changed, int switchingField) {
        this.switching_field = switchingField;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
    }

    /**
     * Reads the selector once per call. Every branch casts the first argument to Composer, so a
     * non-Composer argument fails whichever branch runs.
     */
    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        switch (this.switching_field) {
            case 0: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                // Both actions are AppDialogAction values, and the third slot supplies the
                // ActionLayout they are arranged with.
                AppDialog.DialogActions((AppDialogAction) this.first, (AppDialogAction) this.second, (ActionLayout) this.third, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 1: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // The flags are computed inline here. The call order is Function1, Modifier,
                // Function1, so swapping the two callbacks at construction would pass the casts
                // unnoticed.
                FinalizeSyncTask.MD2SearchList((Function1) this.first, (Modifier) this.second, (Function1) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 2: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                HomePhrasesContent.PhraseDetailDialog((PhraseGroupConfig) this.first, (Function1) this.second, (Function0) this.third, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            case 3: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                HomePhrasesContent.PhraseInlineContent((PhraseGroupConfig) this.first, (Function1) this.second, (Modifier) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 4: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // The List and the PhraseGroupConfig come from the first two slots; a null in
                // either reaches the composable, because a cast does not reject null.
                HomePhrasesContent.PhraseGroupOverview((List) this.first, (PhraseGroupConfig) this.second, (Function1) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 5: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                HomeScreen.HomeTabRow((List) this.first, (HomeTab2) this.second, (Function1) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 6: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // The first slot holds a ButtonEmphasis value, the same enum that
                // ThemeToggleHandler passes to its theme callback.
                VoiceReadingComposables.HomePrimaryPill((ButtonEmphasis) this.first, (Function0) this.second, (ComposableLambda) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 7: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                KeyboardKeyLayouts.expandedHandwritingActionRow((KeyboardSkin) this.first, (KeyVisuals) this.second, (Function1) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 8: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                KeyboardTextPanels.PhrasesPanel((List) this.first, (Function1) this.second, (Function1) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 9: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // Cases 9 and 10 differ only in the first slot's type, VoiceSkinSurface versus
                // ImageSource. Both then take an ImageBitmap and a Modifier.
                SkinVisualAssets.drawVoiceSkinSurfaceLayer((VoiceSkinSurface) this.first, (ImageBitmap) this.second, (Modifier) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 10: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                SkinVisualAssets.drawImageSourceLayer((ImageSource) this.first, (ImageBitmap) this.second, (Modifier) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 11: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                PurchaseConfirmationDialogsKt.userAgreementDialog((Function0) this.first, (Function0) this.second, (Function0) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 12: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                MinePageComponents.MD2FidelityTextArea((String) this.first, (Function1) this.second, (String) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 13: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                MineScreenComposables.MineLegalFooter((String) this.first, (Function0) this.second, (Function0) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 14: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // The second slot is cast to Modifier.Companion, so a chained Modifier there
                // throws on invoke.
                MineSupportScreens.SimpleMinePage((Function0) this.first, (Modifier.Companion) this.second, (ComposableLambda) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            case 15: {
                Composer composer = (Composer) rawComposer;
                ((Integer) rawChanged).intValue();
                // Both Strings come from adjacent slots of the same type, so their order at
                // construction is not checked by the casts.
                SubscriptionManageScreen.SubscriptionSupportCard((String) this.first, (String) this.second, (Modifier) this.third, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            }
            // Here the incoming int is kept and passed on with the captured changed value. The
            // helper's return value is returned instead of the shared constant.
            case 16: {
                Composer composer = (Composer) rawComposer;
                int intValue = ((Integer) rawChanged).intValue();
                Function1 function1 = (Function1) this.third;
                return LifecycleEffectKt.m((LifecycleOwner) this.first, (LifecycleStartStopEffectScope) this.second, function1, this.changed, composer, intValue);
            }
            // Same as 16 but with a resume/pause effect scope in the second slot.
            case 17: {
                Composer composer = (Composer) rawComposer;
                int intValue = ((Integer) rawChanged).intValue();
                Function1 function1 = (Function1) this.third;
                return LifecycleEffectKt.f((LifecycleOwner) this.first, (LifecycleResumePauseEffectScope) this.second, function1, this.changed, composer, intValue);
            }
            // Selector 18 and every unlisted value take this branch. A NavBackStackEntry, a
            // SaveableStateHolder and a Function2 content lambda go to the navigation helper, with
            // both int values passed through unchanged.
            default: {
                Composer composer = (Composer) rawComposer;
                int intValue = ((Integer) rawChanged).intValue();
                Function2 function2 = (Function2) this.third;
                return NavBackStackEntryProviderKt.c((NavBackStackEntry) this.first, (SaveableStateHolder) this.second, function2, this.changed, composer, intValue);
            }
        }
    }
}
