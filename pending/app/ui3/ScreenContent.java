/*
 * Replays a call to homeAndSettingsDestinations as a two-argument composable function. The
 * constructor captures every argument plus five changed-flag words, and invoke forwards them all
 * with the composer it is given. Each invocation recomputes five dirty words from the stored
 * flags, setting bit 0 of the first before the update. Nothing else is computed, so adding or
 * reordering a parameter of homeAndSettingsDestinations needs matching changes to the fields, the
 * constructor and the forwarding call, all in the same order.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.remote.AuthRepository;
import app.remote.RemoteFlowHolder;
import app.ads.AdController;
import app.ads.AppAdUiState;
import app.config2.AppConfigRepository;
import app.config2.HomeTab2;
import app.config2.NetworkMonitor;
import app.config2.StateHolder;
import app.dispatch.SidebarKind;
import app.settings.backup.SettingsRepository;
import app.settings.backup.SpeechSpeakerCatalog;
import reward.MembershipManager;
import speech.SpeechManagerSnapshot;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenContent implements Function2 {
    public final AuthRepository authRepository;
    public final MembershipManager membershipManager;
    public final NetworkMonitor networkMonitor;
    public final StateHolder stateHolder;
    public final SettingsRepository settingsRepository;
    public final AppConfigRepository appConfigRepository;
    public final RemoteFlowHolder remoteFlowHolder;
    public final StatisticsWriteDispatcher statisticsWriteDispatcher;
    public final AdController adController;
    public final AppAdUiState adUiState;
    public final SpeechManagerSnapshot speechManagerSnapshot;
    public final SpeechSpeakerCatalog speechSpeakerCatalog;
    /**
     * content and the other Function0 and Function1 fields are forwarded unchanged; this class
     * never calls any of them.
     */
    public final Function3 content;
    public final Function1 onNavigate;
    public final Function1 onRouteSelected;
    public final Function0 onBack;
    public final Function1 onTabSelected;
    /**
     * homeScreenConfig, inputUiState and memberInfo are passed through as the same objects,
     * without checks.
     */
    public final HomeScreenConfig homeScreenConfig;
    public final Function1 onOpenUrl;
    public final Function0 onOpenSettings;
    public final Function0 onOpenMember;
    public final Function0 onLogin;
    public final Function1 onShowMessage;
    public final Function1 onSidebarSelected;
    public final InputUiState inputUiState;
    /**
     * backgroundColor, contentColor and accentColor are long values forwarded without conversion.
     */
    public final long backgroundColor;
    public final long contentColor;
    public final boolean showDivider;
    public final MemberInfo memberInfo;
    /**
     * title, hint, confirmText and cancelText are not checked here, so null or empty values reach
     * the call as given.
     */
    public final String title;
    public final boolean expanded;
    public final Function1 onSearch;
    public final long accentColor;
    public final HomeTab2 homeTab;
    public final String hint;
    public final boolean visible;
    public final String confirmText;
    public final String cancelText;
    public final boolean showIcon;
    public final SidebarKind sidebarKind;
    public final boolean scrollable;
    public final Function0 onConfirm;
    public final Function0 onCancel;
    public final Function0 onDismiss;
    public final Function0 onRefresh;
    public final Function1 onLabelClick;
    public final Function0 onClose;
    public final boolean enabled;
    /**
     * The five flag words are never passed directly; invoke first runs each one through
     * updateChangedFlags.
     */
    public final int $changed;
    public final int $changed1;
    public final int $changed2;
    public final int $changed3;
    public final int $changed4;

    /**
     * Parameters follow the order that homeAndSettingsDestinations expects, with the five flag
     * words last; no argument is checked for null.
     */
    public ScreenContent(AuthRepository authRepository, MembershipManager membershipManager, NetworkMonitor networkMonitor,
            StateHolder stateHolder, SettingsRepository settingsRepository, AppConfigRepository appConfigRepository,
            RemoteFlowHolder remoteFlowHolder, StatisticsWriteDispatcher statisticsWriteDispatcher, AdController adController,
            AppAdUiState adUiState, SpeechManagerSnapshot speechManagerSnapshot, SpeechSpeakerCatalog speechSpeakerCatalog,
            Function3 content, Function1 onNavigate, Function1 onRouteSelected, Function0 onBack, Function1 onTabSelected,
            HomeScreenConfig homeScreenConfig, Function1 onOpenUrl, Function0 onOpenSettings, Function0 onOpenMember,
            Function0 onLogin, Function1 onShowMessage, Function1 onSidebarSelected, InputUiState inputUiState,
            long backgroundColor, long contentColor, boolean showDivider, MemberInfo memberInfo, String title,
            boolean expanded, Function1 onSearch, long accentColor, HomeTab2 homeTab, String hint, boolean visible,
            String confirmText, String cancelText, boolean showIcon, SidebarKind sidebarKind, boolean scrollable,
            Function0 onConfirm, Function0 onCancel, Function0 onDismiss, Function0 onRefresh, Function1 onLabelClick,
            Function0 onClose, boolean enabled, int $changed, int $changed1, int $changed2, int $changed3,
            int $changed4) {
        this.authRepository = authRepository;
        this.membershipManager = membershipManager;
        this.networkMonitor = networkMonitor;
        this.stateHolder = stateHolder;
        this.settingsRepository = settingsRepository;
        this.appConfigRepository = appConfigRepository;
        this.remoteFlowHolder = remoteFlowHolder;
        this.statisticsWriteDispatcher = statisticsWriteDispatcher;
        this.adController = adController;
        this.adUiState = adUiState;
        this.speechManagerSnapshot = speechManagerSnapshot;
        this.speechSpeakerCatalog = speechSpeakerCatalog;
        this.content = content;
        this.onNavigate = onNavigate;
        this.onRouteSelected = onRouteSelected;
        this.onBack = onBack;
        this.onTabSelected = onTabSelected;
        this.homeScreenConfig = homeScreenConfig;
        this.onOpenUrl = onOpenUrl;
        this.onOpenSettings = onOpenSettings;
        this.onOpenMember = onOpenMember;
        this.onLogin = onLogin;
        this.onShowMessage = onShowMessage;
        this.onSidebarSelected = onSidebarSelected;
        this.inputUiState = inputUiState;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.showDivider = showDivider;
        this.memberInfo = memberInfo;
        this.title = title;
        this.expanded = expanded;
        this.onSearch = onSearch;
        this.accentColor = accentColor;
        this.homeTab = homeTab;
        this.hint = hint;
        this.visible = visible;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.showIcon = showIcon;
        this.sidebarKind = sidebarKind;
        this.scrollable = scrollable;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onDismiss = onDismiss;
        this.onRefresh = onRefresh;
        this.onLabelClick = onLabelClick;
        this.onClose = onClose;
        this.enabled = enabled;
        this.$changed = $changed;
        this.$changed1 = $changed1;
        this.$changed2 = $changed2;
        this.$changed3 = $changed3;
        this.$changed4 = $changed4;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer $composer = (Composer) composerArg;
        ((Integer) changedArg).getClass();
        // Only the first word gets bit 0 set before the update; a stored $changed of 0, for
        // example, becomes 1. The other four words go through as stored.
        int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
        int $dirty1 = RecomposeScopeImplKt.updateChangedFlags(this.$changed1);
        int $dirty2 = RecomposeScopeImplKt.updateChangedFlags(this.$changed2);
        int $dirty3 = RecomposeScopeImplKt.updateChangedFlags(this.$changed3);
        int $dirty4 = RecomposeScopeImplKt.updateChangedFlags(this.$changed4);
        // Some values are copied into locals and others are read straight from fields; both forms
        // pass the same values.
        AuthRepository authRepository = this.authRepository;
        NetworkMonitor networkMonitor = this.networkMonitor;
        SettingsRepository settingsRepository = this.settingsRepository;
        AppConfigRepository appConfigRepository = this.appConfigRepository;
        AdController adController = this.adController;
        AppAdUiState adUiState = this.adUiState;
        SpeechSpeakerCatalog speechSpeakerCatalog = this.speechSpeakerCatalog;
        Function0 onClose = this.onClose;
        boolean enabled = this.enabled;
        // Arguments follow the constructor order, with the composer inserted between enabled and
        // the five dirty words.
        HomeAndSettingsDestinationsKt.homeAndSettingsDestinations(authRepository, membershipManager, networkMonitor,
                stateHolder, settingsRepository, appConfigRepository, remoteFlowHolder, statisticsWriteDispatcher,
                adController, adUiState, speechManagerSnapshot, speechSpeakerCatalog, content, onNavigate,
                onRouteSelected, onBack, onTabSelected, homeScreenConfig, onOpenUrl, onOpenSettings, onOpenMember,
                onLogin, onShowMessage, onSidebarSelected, inputUiState, backgroundColor, contentColor, showDivider,
                memberInfo, title, expanded, onSearch, accentColor, homeTab, hint, visible, confirmText, cancelText,
                showIcon, sidebarKind, scrollable, onConfirm, onCancel, onDismiss, onRefresh, onLabelClick, onClose,
                enabled, $composer, $dirty, $dirty1, $dirty2, $dirty3, $dirty4);
        // Every invocation returns the same constant, so callers get no result from the call.
        return f3.z_2.a;
    }
}
