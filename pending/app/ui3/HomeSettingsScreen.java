/*
 * Composable body of the "mine" destination. It installs a back handler and derives flags from the
 * reading state, update info and user settings. It remembers callback objects keyed on their
 * inputs and passes everything to MineRoute. Each remembered value is rebuilt only when one of its
 * compared inputs changes or its slot is empty, so recompositions reuse the same instances. The
 * reading-state callback exists only when the reading state maps to true or false.
 */
package app.ui3;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import java.util.List;

import app.ads.AdController;
import app.ads.AppAdUiState;
import app.config2.AboutConfig;
import app.config2.NordeVexAppConfig;
import app.home.state.AccessibilityReadingState;
import app.settings.backup.SettingsRepository;
import app.settings.backup.SpeechSpeakerCatalog;
import app.settings.backup.UserSettings;
import app.ui2.ActionHandler;
import app.update.UpdateInfo;
import composeutil.ParamChecks;
import feature.mine.ui.MineRouteKt;
import feature.mine.ui.StateResetAction;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * All inputs arrive once through the constructor as final fields, and invoke reads them on each
 * composition.
 */
public final class HomeSettingsScreen implements Function4 {
    public final ShouldHandleImeEntryBackRef mineSelectedProvider;
    public final PageCloseAction onBack;
    public final AccessibilityReadingState loadState;
    public final UpdateState sessionHolder;
    public final UserSettings imeState;
    public final SpeechSpeakerCatalog keyboardMode;
    public final AboutConfig settings;
    public final boolean enabled;
    public final StateResetAction contentTheme;
    public final VoiceReadingEntryAction onItemClick;
    public final NavHostController navController;
    public final OpenMemberPurchaseAction onMenuAction;
    public final OpenWebAction viewModel;
    public final CheckForUpdateRef onSelect;
    public final NordeVexAppConfig menuState;
    public final AppAdUiState pageState;
    public final VoiceReadingEntryAction onBackAction;
    public final OpenMemberPurchaseAction onOpenAction;
    public final SettingsRepository dialogState;
    public final AdController resources;

    public HomeSettingsScreen(ShouldHandleImeEntryBackRef shouldHandleImeEntryBackRef, PageCloseAction pageCloseAction, AccessibilityReadingState accessibilityReadingState, UpdateState updateState, UserSettings userSettings, SpeechSpeakerCatalog speechSpeakerCatalog, AboutConfig aboutConfig, boolean z, StateResetAction stateResetAction, VoiceReadingEntryAction voiceReadingEntryAction, NavHostController navHostController, OpenMemberPurchaseAction openMemberPurchaseAction, OpenWebAction openWebAction, CheckForUpdateRef checkForUpdateRef, NordeVexAppConfig nordeVexAppConfig, AppAdUiState appAdUiState, VoiceReadingEntryAction voiceReadingEntryAction2, OpenMemberPurchaseAction openMemberPurchaseAction2, SettingsRepository settingsRepository, AdController adController) {
        this.mineSelectedProvider = shouldHandleImeEntryBackRef;
        this.onBack = pageCloseAction;
        this.loadState = accessibilityReadingState;
        this.sessionHolder = updateState;
        this.imeState = userSettings;
        this.keyboardMode = speechSpeakerCatalog;
        this.settings = aboutConfig;
        this.enabled = z;
        this.contentTheme = stateResetAction;
        this.onItemClick = voiceReadingEntryAction;
        this.navController = navHostController;
        this.onMenuAction = openMemberPurchaseAction;
        this.viewModel = openWebAction;
        this.onSelect = checkForUpdateRef;
        this.menuState = nordeVexAppConfig;
        this.pageState = appAdUiState;
        this.onBackAction = voiceReadingEntryAction2;
        this.onOpenAction = openMemberPurchaseAction2;
        this.dialogState = settingsRepository;
        this.resources = adController;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        AnimatedContentScope composable = (AnimatedContentScope) obj;
        NavBackStackEntry it = (NavBackStackEntry) obj2;
        Composer composer = (Composer) obj3;
        // Checks that the scope and back-stack entry are non-null, then unboxes the change flags
        // that tracing receives.
        int flags = ParamChecks.checkParamsAndUnbox((Integer) obj4, composable, "$this$composable", it, "it");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(603318720, flags, -1, "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:167)");
        }
        // Back presses run onBack only while the provider answers true for "mine".
        BackHandlerKt.BackHandler(((Boolean) this.mineSelectedProvider.invoke("mine")).booleanValue(), this.onBack, composer, 0, 0);
        AccessibilityReadingState accessibilityReadingState = this.loadState;
        List<String> list = RouteUtils.taskCenterRoutes;
        Boolean bool = null;
        // Maps the reading-state ordinal to a three-way value: 0 to 2 give null, 3 gives true, and
        // 4 to 7 give false. Any other ordinal throws. With null no KeyAction is built and
        // MineRoute receives a null callback.
        switch (accessibilityReadingState.ordinal()) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                bool = Boolean.TRUE;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                bool = Boolean.FALSE;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        Boolean bool2 = bool;
        UpdateInfo updateInfo = this.sessionHolder.update;
        // Example: an update at level 1 gives false and one at level 2 gives true. With no update
        // info the flag is false.
        boolean z = updateInfo != null && updateInfo.updateLevel.level >= 2;
        UserSettings userSettings = this.imeState;
        boolean z2 = userSettings.pointReadingEnabled;
        Function1 function1 = null;
        // The point-reading flag needs both the user setting and the READY state; a setting alone
        // is not enough.
        boolean z3 = z2 && accessibilityReadingState == AccessibilityReadingState.READY;
        SpeechSpeakerCatalog speechSpeakerCatalog = this.keyboardMode;
        // The speaker name comes from the stored voice id looked up in the speaker catalog.
        String q = ImeUtils.resolveSpeakerName(userSettings.speechVoiceId, speechSpeakerCatalog);
        AppAdUiState appAdUiState = this.pageState;
        if (bool2 == null) {
            composer.startReplaceGroup(-969278146);
        } else {
            composer.startReplaceGroup(-969278145);
            boolean booleanValue = bool2.booleanValue();
            // Bitwise OR instead of || makes every changed call run and take its slot on each
            // composition. Short-circuiting would skip slots and shift later comparisons.
            boolean changed = composer.changed(booleanValue) | composer.changedInstance(this.menuState) | composer.changedInstance(appAdUiState) | composer.changedInstance(userSettings) | composer.changed(this.onBackAction) | composer.changed(this.onOpenAction) | composer.changedInstance(this.dialogState);
            Object rememberedValue = composer.rememberedValue();
            // Rebuilds the KeyAction when any of the seven inputs changed or nothing is remembered
            // yet.
            if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new KeyAction(booleanValue, this.menuState, appAdUiState, userSettings, this.onBackAction, this.onOpenAction, this.dialogState);
                composer.updateRememberedValue(rememberedValue);
            }
            function1 = (Function1) rememberedValue;
        }
        composer.endReplaceGroup();
        AboutConfig aboutConfig = this.settings;
        NavHostController navHostController = this.navController;
        boolean changedInstance = composer.changedInstance(navHostController);
        Object rememberedValue2 = composer.rememberedValue();
        // The navigation callback is rebuilt only when the nav controller instance changes.
        if (changedInstance || rememberedValue2 == Composer.Companion.getEmpty()) {
            rememberedValue2 = new HomeUiState(navHostController, 0);
            composer.updateRememberedValue(rememberedValue2);
        }
        Function1 function12 = function1;
        Function0 function0 = (Function0) rememberedValue2;
        // The ActionHandler depends on four inputs, and a change in any one of them rebuilds it.
        boolean changed2 = composer.changed(this.onMenuAction) | composer.changedInstance(navHostController) | composer.changed(this.viewModel) | composer.changed(this.onSelect);
        OpenWebAction openWebAction = this.viewModel;
        OpenMemberPurchaseAction openMemberPurchaseAction = this.onMenuAction;
        CheckForUpdateRef checkForUpdateRef = this.onSelect;
        Object rememberedValue3 = composer.rememberedValue();
        if (changed2 || rememberedValue3 == Composer.Companion.getEmpty()) {
            rememberedValue3 = new ActionHandler(openMemberPurchaseAction, navHostController, checkForUpdateRef, openWebAction, 11);
            composer.updateRememberedValue(rememberedValue3);
        }
        // The two SuccessWrapper callbacks, variants 0 and 1, are each remembered against
        // openWebAction in their own slot. Their order must stay fixed because remembered slots
        // are read back in call order.
        boolean changed3 = composer.changed(openWebAction);
        Object rememberedValue4 = composer.rememberedValue();
        if (changed3 || rememberedValue4 == Composer.Companion.getEmpty()) {
            rememberedValue4 = new SuccessWrapper(openWebAction, 0);
            composer.updateRememberedValue(rememberedValue4);
        }
        Function0 function02 = (Function0) rememberedValue4;
        boolean changed4 = composer.changed(openWebAction);
        Object rememberedValue5 = composer.rememberedValue();
        if (changed4 || rememberedValue5 == Composer.Companion.getEmpty()) {
            rememberedValue5 = new SuccessWrapper(openWebAction, 1);
            composer.updateRememberedValue(rememberedValue5);
        }
        Function1 function13 = (Function1) rememberedValue3;
        Function0 function03 = (Function0) rememberedValue5;
        // The ad content lambda is remembered under a fixed key, so recompositions reuse it while
        // it still reads the current resources and ad state.
        ComposableLambda function2 = ComposableLambdaKt.rememberComposableLambda(-69834770, true, new LoadOutcome2(this.resources, appAdUiState, 0), composer, 54);
        StateResetAction stateResetAction = this.contentTheme;
        // Passes the update flag, point-reading flag, speaker name, enabled flag, theme reset,
        // item click, optional KeyAction, navigation and action callbacks, the ICP record text and
        // the ad slot, in that order.
        MineRouteKt.MineRoute(z, z3, q, this.enabled, stateResetAction, this.onItemClick, function12, function0, function13, aboutConfig.icpRecordText, function02, function03, function2, null, null, composer, 0, 384);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }
}
