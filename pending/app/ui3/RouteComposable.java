/*
 * Builds the body of one of two navigation destinations, chosen by $r8$classId, which each
 * constructor fixes. With id 0 it installs a back handler gated by the "settings/voice" check and
 * shows the voice settings route with a remembered content block. With id 1 it shows the setup
 * screen, wiring agree, back and web-link callbacks that are remembered against their inputs. The
 * fields are mostly typed as Object and cast back in each case, so what a field holds depends on
 * which constructor filled it.
 */
package app.ui3;

import android.content.Context;

import androidx.activity.compose.BackHandlerKt;
import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;

import app.ads.AppAdUiState;
import app.keyboard.ui.ComposeBlockLambda;
import app.settings.backup.SettingsRepository;
import app.settings.backup.SpeechSpeakerCatalog;
import app.settings.backup.UserSettings;
import app.setup.SetupBackAction;
import app.ui.settings.SettingsRoutes;
import app.ui2.StateSetterLambda;
import app.util.ComposeArgs;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class RouteComposable implements Function4 {
    /**
     * 0 selects the voice settings body; 1, or any value other than 0, runs the setup body.
     */
    public final int $r8$classId;
    public final UserSettings navigationState;
    /**
     * Field names do not match their contents: for id 0 this holds the route check, for id 1 the
     * IdleLauncher; the other Object fields also change meaning with the constructor.
     */
    public final Object routeHandler;
    public final Object navController;
    public final Object onNavigate;
    public final Object context;
    public final Object backStack;
    public final f3.e_2 viewModel;
    public final Function1 transitionBuilder;

    /**
     * Setup variant: navController receives the SettingsRepository, onNavigate the finish
     * callback, backStack the NavHostController, viewModel the message setter and
     * transitionBuilder the web action.
     */
    public RouteComposable(UserSettings navigationState, IdleLauncher routeHandler, SettingsRepository navController,
            Function0 onNavigate, Context context, NavHostController backStack, StateSetterLambda viewModel,
            OpenWebAction transitionBuilder) {
        this.$r8$classId = 1;
        this.navigationState = navigationState;
        this.routeHandler = routeHandler;
        this.navController = navController;
        this.onNavigate = onNavigate;
        this.context = context;
        this.backStack = backStack;
        this.viewModel = viewModel;
        this.transitionBuilder = transitionBuilder;
    }

    /**
     * Voice variant: routeHandler holds the route check, navController the back callbacks,
     * onNavigate the speaker catalog, context the ad UI state, backStack the purchase action and
     * viewModel the voice content.
     */
    public RouteComposable(ShouldHandleImeEntryBackRef routeHandler, TutorialDetailCallbacks navController,
            SpeechSpeakerCatalog onNavigate, AppAdUiState context, UserSettings navigationState,
            OpenMemberPurchaseAction backStack, Function3 viewModel, Function1 transitionBuilder) {
        this.$r8$classId = 0;
        this.routeHandler = routeHandler;
        this.navController = navController;
        this.onNavigate = onNavigate;
        this.context = context;
        this.navigationState = navigationState;
        this.backStack = backStack;
        this.viewModel = viewModel;
        this.transitionBuilder = transitionBuilder;
    }

    @Override
    public final Object invoke(Object scopeArg, Object entryArg, Object composerArg, Object changedArg) {
        switch (this.$r8$classId) {
            case 0:
                {
                    AnimatedContentScope scope = (AnimatedContentScope) scopeArg;
                    NavBackStackEntry entry = (NavBackStackEntry) entryArg;
                    Composer $composer = (Composer) composerArg;
                    // The checkArgs result is used only as the dirty value handed to
                    // traceEventStart.
                    int $dirty = ComposeArgs.checkArgs((Integer) changedArg, scope, "$this$composable", entry, "it");
                    // traceEventStart and traceEventEnd are each guarded by isTraceInProgress, so
                    // both are skipped when no trace is running.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(936081468, $dirty, -1,
                                "com.valmetia.newime.app.homeAndSettingsDestinations.<anonymous> (AppHomeSettingsDestinations.kt:266)");
                    }
                    // Back presses are intercepted only while the route check returns true for
                    // "settings/voice"; the same callbacks object serves as the back handler and
                    // as the route's callbacks.
                    boolean booleanValue = (Boolean) ((ShouldHandleImeEntryBackRef) this.routeHandler).invoke("settings/voice");
                    TutorialDetailCallbacks callbacks = (TutorialDetailCallbacks) this.navController;
                    BackHandlerKt.BackHandler(booleanValue, callbacks, $composer, 0, 0);
                    AppAdUiState adUiState = (AppAdUiState) this.context;
                    // The changed results are combined with | rather than || so that every input
                    // is passed to the composer on every composition, and a change in any one of
                    // them rebuilds the block.
                    boolean changedInstance = $composer.changedInstance(adUiState);
                    UserSettings userSettings = this.navigationState;
                    boolean changedSettings = changedInstance | $composer.changedInstance(userSettings);
                    OpenMemberPurchaseAction purchaseAction = (OpenMemberPurchaseAction) this.backStack;
                    boolean changedPurchase = changedSettings | $composer.changed(purchaseAction);
                    Function3 voiceContent = (Function3) this.viewModel;
                    boolean invalid = changedPurchase | $composer.changed(voiceContent);
                    Object remembered = $composer.rememberedValue();
                    // The block is rebuilt when the slot is empty on first composition or when any
                    // input changed; otherwise the previous block is reused.
                    if (invalid || remembered == Composer.Companion_2.getEmpty()) {
                        ComposeBlockLambda block = new ComposeBlockLambda(adUiState, userSettings, purchaseAction, voiceContent, 5);
                        $composer.updateRememberedValue(block);
                        remembered = block;
                    }
                    Function3 voiceBlock = (Function3) remembered;
                    SettingsRoutes.AppSettingsVoiceRoute(callbacks, (SpeechSpeakerCatalog) this.onNavigate, voiceBlock,
                            this.transitionBuilder, null, null, $composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
            default:
                {
                    AnimatedContentScope scope = (AnimatedContentScope) scopeArg;
                    NavBackStackEntry entry = (NavBackStackEntry) entryArg;
                    Composer $composer = (Composer) composerArg;
                    int $dirty = ComposeArgs.checkArgs((Integer) changedArg, scope, "$this$composable", entry, "it");
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(221040123, $dirty, -1,
                                "com.valmetia.newime.app.setupAndWebDestinations.<anonymous> (AppSetupWebDestinations.kt:83)");
                    }
                    UserSettings userSettings = this.navigationState;
                    BackBehavior onBack;
                    // Until the current privacy agreement is accepted, back means EXIT, and
                    // afterwards BACK; an EXIT result also sets the fourth argument of
                    // SetupScreen.Content to true.
                    if (userSettings.isPrivacyAgreementAcceptedCurrent()) {
                        onBack = BackBehavior.BACK;
                    } else {
                        onBack = BackBehavior.EXIT;
                    }
                    // The agree callback is keyed on all seven NavigateBackOrRetry inputs, so a
                    // change in any of them produces a new instance.
                    boolean changedInstance = $composer.changedInstance(userSettings);
                    IdleLauncher idleLauncher = (IdleLauncher) this.routeHandler;
                    boolean changedLauncher = changedInstance | $composer.changedInstance(idleLauncher);
                    SettingsRepository settingsRepository = (SettingsRepository) this.navController;
                    boolean changedRepository = changedLauncher | $composer.changedInstance(settingsRepository);
                    Function0 onFinished = (Function0) this.onNavigate;
                    boolean changedFinished = changedRepository | $composer.changed(onFinished);
                    Context context = (Context) this.context;
                    boolean changedContext = changedFinished | $composer.changedInstance(context);
                    NavHostController navHostController = (NavHostController) this.backStack;
                    boolean changedNavController = changedContext | $composer.changedInstance(navHostController);
                    StateSetterLambda showMessage = (StateSetterLambda) this.viewModel;
                    boolean invalid = changedNavController | $composer.changed(showMessage);
                    // The three rememberedValue calls in this case read consecutive composer
                    // slots, so their order and count must stay the same on every composition.
                    Object remembered = $composer.rememberedValue();
                    if (invalid || remembered == Composer.Companion_2.getEmpty()) {
                        NavigateBackOrRetry backOrRetry = new NavigateBackOrRetry(userSettings, idleLauncher,
                                settingsRepository, onFinished, context, navHostController, showMessage);
                        $composer.updateRememberedValue(backOrRetry);
                        remembered = backOrRetry;
                    }
                    Function0 onAgree = (Function0) remembered;
                    // The back action is keyed on the behavior's ordinal rather than on the
                    // settings object, so a switch between BACK and EXIT rebuilds it.
                    boolean backInvalid = $composer.changed(onBack.ordinal()) | $composer.changedInstance(navHostController)
                            | $composer.changedInstance(idleLauncher) | $composer.changedInstance(settingsRepository)
                            | $composer.changedInstance(context) | $composer.changed(showMessage);
                    Object rememberedBack = $composer.rememberedValue();
                    BackBehavior rememberedBehavior;
                    // On reuse, rememberedBehavior is taken from the current onBack rather than
                    // from the stored action, so the exit flag below reflects this composition.
                    if (!backInvalid && rememberedBack != Composer.Companion_2.getEmpty()) {
                        rememberedBehavior = onBack;
                    } else {
                        // SetupBackAction with id 3 receives the behavior along with the nav
                        // controller, launcher, repository, context and message setter.
                        SetupBackAction backAction = new SetupBackAction(rememberedBehavior = onBack, navHostController,
                                idleLauncher, settingsRepository, context, showMessage, 3);
                        $composer.updateRememberedValue(backAction);
                        rememberedBack = backAction;
                    }
                    Function0 onBackAction = (Function0) rememberedBack;
                    boolean changedSettings = $composer.changedInstance(userSettings);
                    OpenWebAction openWebAction = (OpenWebAction) this.transitionBuilder;
                    // The web callback is rebuilt only when the settings object or the web action
                    // changes.
                    boolean webInvalid = changedSettings | $composer.changed(openWebAction);
                    Object rememberedWeb = $composer.rememberedValue();
                    if (webInvalid || rememberedWeb == Composer.Companion_2.getEmpty()) {
                        rememberedWeb = new androidx.navigation.compose.l(2, userSettings, openWebAction);
                        $composer.updateRememberedValue(rememberedWeb);
                    }
                    // The remembered callbacks are passed in agree, back, web order, followed by
                    // whether back exits.
                    SetupScreen.Content(onAgree, onBackAction, (Function1) rememberedWeb,
                            rememberedBehavior == BackBehavior.EXIT, null, $composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                    return f3.z_2.a;
                }
        }
    }
}
