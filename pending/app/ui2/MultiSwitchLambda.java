/*
 * Holds the arguments of one of sixteen composable calls so that the call can be repeated later,
 * with kind choosing which call. invoke takes the Composer as its first argument, casts the two
 * stored arguments to the types the chosen call expects, and runs that call again with the
 * captured changed mask adjusted. Most branches then return Unit. Both constructors write every
 * field once and nothing changes the fields afterwards, so one instance always repeats the same
 * call.
 */
package app.ui2;

import app.keyboard.ui.KeyboardTextPanels;
import app.ui.KeyboardSkin;
import app.ui.settings.SettingsScreenKt;
import app.config2.SettingsItem;
import app.member.HeaderModel;
import app.member.PurchaseConfirmationDialogsKt;
import app.ui3.LoadError;
import app.ui3.PhotoCameraSpec;
import app.ui3.PhotoReadScreenKt;
import app.ui3.SkinTrialDialogKt;
import app.ads.AdCardKt;
import feature.mine.ui.MineScreenComposables;
import feature.mine.ui.PersonalProfileSectionKt;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.compose.ui.Modifier;
import androidx.navigation.compose.DialogHostKt;
import androidx.navigation.compose.NavBackStackEntryProviderKt;

import com.valmetia.newime.app.PhotoReadCameraActivity;
import com.valmetia.newime.app.SkinTrialDraftViewModel;
import com.valmetia.newime.feature.mine.PersonalProfileViewModel;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MultiSwitchLambda implements Function2 {
 
    // selects which composable is re-invoked on recomposition
    public final int kind;
    /**
     * Its meaning depends on kind: for most kinds it is the first argument of the chosen call, but
     * for kind 15 it is the ComposableLambda, which the call receives second.
     */
    public final Object $firstArg;
    /**
     * Second stored argument; for kind 15 it is the Modifier, which is passed first to the call.
     */
    public final Object $secondArg;
    /**
     * Changed mask captured from the original call; the Unit-returning branches OR in bit 0 before
     * passing it on, while kinds 10 and 11 pass it unaltered.
     */
    public final int $changed;

    /**
     * General constructor: first and second land in the fields of the same name and param becomes
     * kind, so the caller must pair kind with argument types that match its branch, or the casts
     * in invoke throw ClassCastException.
     */
    public MultiSwitchLambda(final Object first, final Object second, final int num,int param) {
        this.kind = param;
        $firstArg = first;
        $secondArg = second;
        $changed = num;
    }
    
    /**
     * Always builds kind 15, which invoke serves through the default branch. The Modifier and the
     * content lambda are stored crosswise and cast back crosswise there, so the two sides must
     * change together. Example: new MultiSwitchLambda(m, c, 6) later calls AdCard(m, c, composer,
     * updateChangedFlags(7)).
     */
    public MultiSwitchLambda(final Modifier modifier,final ComposableLambda composableLambda,final int num) {
        this.kind = 15;
        $firstArg = composableLambda;
        $secondArg = modifier;
        $changed = num;
    }
    
    @Override
    public final Object invoke(final Object composer, final Object changedFlags) {
        final Unit instance = Unit.INSTANCE;
        Object firstArg = this.$firstArg;
        Object secondArg = this.$secondArg;
        int changed = $changed;
        // Any kind outside 0 to 14 falls to the default branch, not only 15, so an unexpected
        // value replays AdCard and throws on the casts unless the stored arguments happen to fit.
        switch (kind) {
            case 0 : {
                // Bit 0 is the bit the Compose compiler uses to make a restarted call run rather
                // than skip; updateChangedFlags from the Compose runtime then normalizes the mask.
                // With a captured mask of 6, the call receives updateChangedFlags(7).
                final int $changed = 1 | changed;
                AppDialog.DialogButton(
                        ((AppDialogAction) firstArg),
                        ((Modifier)secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed)
                );
                return instance;                
            }
            case 1 : {
                final int $changed = 1 | changed;
                AppDialog.DialogButtonText(
                        ((RowScope) firstArg), ((String) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed)
                );
                return instance;                
            }
            case 2 : {
                int $changed = 1 | changed;
                AppFeedbackKt.AppLoadingLayer(((String) firstArg), ((Float) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 3 : {
                int $changed = 1 | changed;
                AppFeedbackKt.AppFeedbackHost(((Modifier.Companion) firstArg), ((ComposableLambda) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 4 : {
                int $changed = 1 | changed;
                AppFeedbackKt.AppToastLayer(((BoxScopeInstance) firstArg), ((ToastState) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 5 : {
                int $changed = 1 | changed;
	        KeyboardTextPanels.DisabledPanel(((String) firstArg), ((KeyboardSkin) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }    
            case 6 : {
	        int $changed = 1 | changed;
	        PurchaseConfirmationDialogsKt.agreementBody(((HeaderModel) firstArg), ((Modifier) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 7 : {
                int $changed = 1 | changed;
                MineScreenComposables.MineTopActions(((Function0) firstArg), ((Function0) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 8 : {
                int $changed = 1 | changed;
	        PersonalProfileSectionKt.PersonalProfileSection(((Modifier.Companion) firstArg), ((PersonalProfileViewModel) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 9 : {
                int $changed = 1 | changed;
	        SettingsScreenKt.settingsMenuRow(((SettingsItem) firstArg), ((Function0) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }    
            case 10 :
                // Unlike the other branches, this one returns the result of the call itself and
                // passes the changed mask unaltered together with the second invoke argument.
                return DialogHostKt.e((List) firstArg,(Collection) secondArg, changed, (Composer)composer, (Integer) changedFlags);                  
            case 11 :
                // Same pattern as kind 10: the result of the call is returned and no bit is set
                // here.
                return NavBackStackEntryProviderKt.b(((SaveableStateHolder) firstArg),(Function2) secondArg, changed, (Composer)composer, (Integer) changedFlags);                 
            case 12 : {
	        int stable = PhotoReadCameraActivity.$stable;
                // Here firstArg is the receiver, not an argument: the replay calls captureScreen
                // on that activity instance with secondArg as its spec.
                final int $changed = 1 | changed;
                ((PhotoReadCameraActivity) firstArg).captureScreen(((PhotoCameraSpec) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 13 : {
                int $changed = 1 | changed;
                PhotoReadScreenKt.photoReadFailureDialog(((LoadError) firstArg), ((Function0) secondArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            case 14 : {
                int $changed = 1 | changed;
                SkinTrialDialogKt.SkinTrialDialog(((SkinTrialDraftViewModel) firstArg),(Function0) secondArg, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
            default : {
                final int $changed = 1 | changed;
                // The casts run in reverse field order to match the crosswise storage done by the
                // kind 15 constructor.
                AdCardKt.AdCard(((Modifier) secondArg), ((ComposableLambda) firstArg), (Composer)composer, RecomposeScopeImplKt.updateChangedFlags($changed));
                return instance;
            }
        }
    }
}
