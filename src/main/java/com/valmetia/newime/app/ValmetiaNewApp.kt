package com.valmetia.newime.app

import com.valmetia.newime.app.ad.PendingRewardClaims
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry
import app.ui3.NavigationLambdas
import app.ui3.SlideOffsetLambda
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ui3.InjectingApplication
import app.ui3.MainThreadHelper
import app.ui3.RecomposeModifier0
import com.valmetia.newime.feature.mine.MinePageViewModel
import feature.mine.ui.LoginFullScreenRoute
import feature.mine.ui.openDocument
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.action.getImeStatus
import app.ads.AdController
import app.ads.AppAdUiState
import app.ads.rememberAppMainInterstitialLauncher
import app.action.observeImeStatus
import app.config2.AppAnnouncementConfig
import app.config2.HomeTab2
import app.config2.TutorialVideo
import app.remote.RemoteState
import app.ui2.AnnouncementDialogs
import app.ui2.ClosableResource
import app.ui2.UiAnnouncement
import app.ui3.AutoBroadcastRequest
import app.ui3.RouteAnnouncementContent
import app.ui3.RouteCatalog
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import app.config2.NordeVexAppConfig
import app.dispatch.SidebarKind
import app.config2.SetupCopy
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.ui3.AppBottomNavigationBar
import app.ui3.AppContentDialogs
import app.ui3.IdleLauncher
import app.ui3.LinkCardFactory
import app.ui3.MemberPageNavigator
import app.ui3.RouteNavigator
import app.ui3.VoiceReadingNavigator
import app.ui3.UpdateDialog
import app.ui3.UpdateUiState
import app.ui3.OpenWebAction
import app.ui3.WebRoutePayload
import app.ui3.WebDestinationScreen
import app.ui3.WebBridgeProfile
import app.parser.PayTypeParser
import com.valmetia.newime.core.ui.toRequest
import app.ui3.H5AuthChangeVersion
import app.ui3.mainBottomNavRoutes
import app.ui3.openWeb
import app.ui3.resolveStartRoute
import kotlinx.coroutines.CoroutineScope
import reward.MembershipManager

/**
 * The app's root: a scaffold whose bottom bar (home, tutorial, member, mine) shows on the main tabs,
 * and whose body is the NavHost. The start route follows the first-run order: privacy, gender,
 * keyboard setup, home.
 */
@Composable
fun ValmetiaNewApp(
    settingsRepository: SettingsRepository,
    onPrivacyAgreementAccepted: () -> Unit,
    onExit: () -> Unit,
    onAgreementClick: () -> Unit = {},
    appConfig: NordeVexAppConfig = NordeVexAppConfig(),
    setupCopy: SetupCopy = appConfig.setupCopy,
    adController: AdController? = null,
    adUiState: AppAdUiState? = null,
    splashCooldownElapsed: Boolean = false,
    initialDestination: SidebarKind? = null,
    memberPlanId: String? = null,
    memberActivityConfirmation: String? = null,
    initialTab: HomeTab2? = null,
    initialPhraseGroup: String? = null,
    launchKey: Long = 0L,
    onCheckUpdate: () -> Unit = {},
    membershipManager: MembershipManager? = null,
    onPrivacyAgreementRevoked: () -> Unit = {},
    updateState: UpdateUiState = UpdateUiState(),
    onStartUpdate: () -> Unit = {},
    onDismissUpdate: () -> Unit = {},
    onUpdateNoticeShown: (Long) -> Unit = {},
    onUpdateChecksEnabledChange: (Boolean) -> Unit = {},
    onAutomaticUpdateCheck: () -> Unit = {},
    announcementConfig: AppAnnouncementConfig = AppAnnouncementConfig(),
    onSubmitAnnouncement: (AutoBroadcastRequest) -> AutoCloseable = { ClosableResource(2) },
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val idleLauncher = remember { IdleLauncher(scope) }
    val userSettings by settingsRepository.settings.collectAsState()
    // The start route is worked out once; later changes redirect (below) or go through the pages' own navigation.
    val startRoute = remember { resolveStartRoute(settingsRepository.settings.value, getImeStatus(context)) }
    val backStackEntry by navController.currentBackStackEntryAsState()
    val destination = backStackEntry?.destination
    // The main-route interstitial (home, tutorial, mine), once the launch splash is over; it reads the route on each recomposition.
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    if (adController != null && adUiState != null) {
        rememberAppMainInterstitialLauncher(adController, adUiState, lifecycleState.isAtLeast(Lifecycle.State.RESUMED), splashCooldownElapsed) { destination?.route }
    }
    // The keyboard's state is re-read on each resume (the user comes back from the system settings)
    // and followed while shown.
    val imeStatus = remember(context) { mutableStateOf(getImeStatus(context)) }
    LifecycleResumeEffect(context) {
        imeStatus.value = getImeStatus(context)
        `ValmetiaNewAppKt$ValmetiaNewApp$lambda$150$0$0$$inlined$onPauseOrDispose$1`()
    }
    DisposableEffect(context) { observeImeStatus(context, imeStatus) }
    // Whenever the page shown or the first-run state changes, a page the user may not be on yet
    // (or any more, e.g. after the privacy agreement is withdrawn) redirects to the required one.
    val requiredRoute = resolveStartRoute(userSettings, imeStatus.value)
    // Update checks follow the remote flag; once the first-run pages are done the app checks by itself.
    val updateChecksEnabled = appConfig.featureFlags.updateCheckEnabled
    LaunchedEffect(updateChecksEnabled, requiredRoute == "home") {
        onUpdateChecksEnabledChange(updateChecksEnabled)
        if (requiredRoute == "home") onAutomaticUpdateCheck()
    }
    val hasCachedHomeState = remember { mutableStateOf(false) }
    LaunchedEffect(
        destination?.route, requiredRoute,
        block = RouteNavigator(destination?.route, requiredRoute, hasCachedHomeState, navController, null)
            as suspend CoroutineScope.() -> Unit,
    )
    val showMessage: (String) -> Unit = remember(context) { { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } }
    // The member tab (and the pages' member offers) open the member purchase over the current page.
    val memberOverlay = rememberSaveable { mutableStateOf(false) }
    var memberOverlayVisible by memberOverlay
    val onOpenMember: () -> Unit = { memberOverlayVisible = true }
    // The plan the launch asked to buy (the keyboard's member panel), for the member page it opens; gone once that page closes.
    val memberPlan = rememberSaveable(launchKey) { mutableStateOf(memberPlanId.orEmpty()) }
    // The agreement the keyboard's weekly panel recorded for that plan, handed to its member page with it.
    val memberConfirmation = rememberSaveable(launchKey) { mutableStateOf(memberActivityConfirmation) }
    // The page the web route shows; openWeb puts it here before it navigates.
    val webPage = rememberSaveable(stateSaver = WebRoutePayload.saver) { mutableStateOf(WebRoutePayload.EMPTY) }
    // The page the launch asked for (the keyboard's shortcuts) opens once the first-run pages are
    // done and no redirect is pending; the home page opens on the tab the launch asked for. Each new launch
    // (the keyboard's shortcut while the app is open) asks afresh.
    val pendingDestination = rememberSaveable(launchKey) { mutableStateOf(initialDestination) }
    val homeTab = rememberSaveable(launchKey) { mutableStateOf(initialTab) }
    // The phrase group the launch asked for, until the home page's phrases tab has opened it.
    val phraseGroup = rememberSaveable(launchKey) { mutableStateOf(initialPhraseGroup) }
    // The privacy pages' withdrawal and personalised-ads links ask first (AppContentDialogs).
    val showWithdrawConsentDialog = rememberSaveable { mutableStateOf(false) }
    val showDisablePersonalizedAdsDialog = rememberSaveable { mutableStateOf(false) }
    val loginRequested = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(
        destination?.route, requiredRoute, pendingDestination.value,
        block = MemberPageNavigator(
            requiredRoute == "home", destination?.route, requiredRoute, pendingDestination, hasCachedHomeState,
            homeTab, loginRequested, navController, webPage, memberOverlay, onCheckUpdate, null,
        ) as suspend CoroutineScope.() -> Unit,
    )
    // The home page hides its voice-reading tab: a launch asking for it opens the voice-reading page instead.
    LaunchedEffect(
        destination?.route, requiredRoute, homeTab.value,
        block = VoiceReadingNavigator(requiredRoute, destination?.route, navController, hasCachedHomeState, homeTab, null)
            as suspend CoroutineScope.() -> Unit,
    )
    // Each page is announced as it opens, with the remote announcement config's text and timing; the
    // request is dropped when the page goes or the app stops. Pages without a fixed entry take
    // their title from what they show.
    val route = destination?.route
    val pageArgument = backStackEntry?.arguments?.let { it.getString("videoId") ?: it.getString("pageId") }
    val tutorialData by remember(context) {
        ((context.applicationContext as InjectingApplication).generatedComponent() as RecomposeModifier0).remoteFlowHolderProvider.get().profileData
    }.collectAsState()
    val routeEntry = when (route) {
        "setup" -> RouteAnnouncementContent(setupCopy.heroTitle, RouteCatalog.describeStepStatus(imeStatus.value))
        else -> RouteCatalog.resolveRouteEntry(
            route, pageArgument, webPage.value.title,
            (TutorialViewModel.remoteState(tutorialData) as? RemoteState.Success)?.data?.groups.orEmpty().flatMap { it.videos as List<TutorialVideo> },
            appConfig.mineMenus,
        )
    }
    val routeCard = RouteCatalog.buildRouteCard(route, routeEntry?.title, announcementConfig, routeEntry?.summary)
    LifecycleStartEffect(routeCard) {
        `ValmetiaNewAppKt$ValmetiaNewApp$lambda$154$0$$inlined$onStopOrDispose$1`(this, routeCard?.let(onSubmitAnnouncement) ?: ClosableResource(2))
    }
    // The pages' own short lines (a tab change) go the same way, as the photo reading page's do.
    val announcementHandler: (String) -> Unit = remember(announcementConfig, onSubmitAnnouncement) {
        val global = announcementConfig.global
        { text -> onSubmitAnnouncement(AutoBroadcastRequest(text, global.delayMs.toLong(), global.minIntervalMs.toLong(), global.enabled, global.allowWithScreenReader, false, null)); Unit }
    }
    // The dialogs' announcements: their surface's text in the config, spoken at once.
    val dialogAnnouncer: (UiAnnouncement) -> AutoCloseable = remember(announcementConfig, onSubmitAnnouncement) {
        { announcement -> announcement.toRequest(announcementConfig)?.let(onSubmitAnnouncement) ?: ClosableResource(2) }
    }
    CompositionLocalProvider(
        AnnouncementDialogs.LocalAnnouncementHandler provides announcementHandler,
        AnnouncementDialogs.LocalAnnouncementState provides dialogAnnouncer,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            bottomBar = {
                AppBottomNavigationBar(destination?.route in mainBottomNavRoutes, destination, navController, onOpenMember, null)
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { innerPadding ->
            // The padding is consumed as window insets, so inset-aware pages don't pad again; the NavHost
            // is capped at 600dp and centred.
            Box(
                modifier = Modifier.fillMaxSize().padding(innerPadding).consumeWindowInsets(innerPadding),
                contentAlignment = Alignment.TopCenter,
            ) {
                // Pages slide over 300 ms, the main tabs switch without one (NavigationLambdas 27-29, SlideOffsetLambda 0).
                NavHost(
                    navController, startRoute, Modifier.widthIn(max = 600.dp).fillMaxSize(),
                    enterTransition = remember { NavigationLambdas(27) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition },
                    exitTransition = remember { NavigationLambdas(28) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition },
                    popEnterTransition = remember { NavigationLambdas(29) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition },
                    popExitTransition = remember { SlideOffsetLambda(0) as AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition },
                ) {
                    AppNavGraph(
                        navController, context, settingsRepository, userSettings, idleLauncher, showMessage,
                        onPrivacyAgreementAccepted, onExit, onAgreementClick, appConfig, setupCopy, onOpenMember, webPage, homeTab,
                        adController, adUiState, showWithdrawConsentDialog, showDisablePersonalizedAdsDialog, onCheckUpdate, hasCachedHomeState, phraseGroup, updateState,
                    )
                }
            }
        }
        // Withdrawing leaves the web route, so the privacy redirect shows the privacy page again.
        AppContentDialogs(
            showDisablePersonalizedAdsDialog, { settingsRepository.setPersonalizedAdsEnabled(false) },
            showWithdrawConsentDialog, { onPrivacyAgreementRevoked(); if (navController.currentDestination?.route == "web") navController.popBackStack() },
        )
        // An agreement opens in the web route; the overlay waits, hidden, until the user comes back from it.
        if (memberOverlayVisible && destination?.route != "web") {
            MemberPurchaseOverlay(onClose = { memberOverlayVisible = false; memberPlan.value = ""; memberConfirmation.value = null }, memberPlan.value, memberConfirmation.value) { title, url -> openWeb(navController, webPage, LinkCardFactory.create(title, url)) }
        }
        // The keyboard's login entry opens the login dialog over the current page; an agreement hides it, as above.
        if (loginRequested.value && destination?.route != "web") {
            val activity = LocalActivity.current!!
            val component = (context.applicationContext as InjectingApplication).generatedComponent() as RecomposeModifier0
            LoginFullScreenRoute(
                onDismiss = { loginRequested.value = false },
                onLoginSuccess = { loginRequested.value = false },
                onOpenDocument = { title, url -> openWeb(navController, webPage, LinkCardFactory.create(title, url)) },
                inputState = remember(activity) { MainThreadHelper(activity) },
                model = viewModel {
                    MinePageViewModel(
                        component.appConfigRepositoryProvider.get(), component.authRepositoryProvider.get(),
                        component.agreementRepositoryProvider.get(), component.membershipManagerProvider.get(), createSavedStateHandle(),
                    )
                },
            )
        }
        // The keyboard's free-member offer opens the reward video dialog once the first-run pages are done (each launch asks afresh).
        var freeMemberDialogVisible by rememberSaveable(launchKey) { mutableStateOf(initialDestination == SidebarKind.FreeMember) }
        if (freeMemberDialogVisible && requiredRoute == "home" && adController != null && membershipManager != null) {
            FreeMemberRewardDialog(adController, membershipManager, showMessage) { freeMemberDialogVisible = false }
        }
        // A reward video watched while its claim could not go through is claimed later.
        if (membershipManager != null) {
            PendingRewardClaims(membershipManager, userSettings.privacyAgreementAccepted) { showMessage("会员奖励已到账") }
        }
        // The update check's result: the dialog offering a newer version (later closes it as dismiss does), or its notice.
        if (updateState.dialogVisible) UpdateDialog(updateState, onDismissUpdate, onDismissUpdate, onStartUpdate)
        updateState.notice?.let { notice ->
            LaunchedEffect(notice.id) { showMessage(notice.message); onUpdateNoticeShown(notice.id) }
        }
    }
}

/** The whole graph: the first-run pages, the settings pages and, as their bodies come into the build, the tabs. */
internal fun NavGraphBuilder.AppNavGraph(
    navController: NavHostController,
    context: Context,
    settingsRepository: SettingsRepository,
    userSettings: UserSettings,
    idleLauncher: IdleLauncher,
    showMessage: (String) -> Unit,
    onPrivacyAgreementAccepted: () -> Unit,
    onExit: () -> Unit,
    onAgreementClick: () -> Unit,
    appConfig: NordeVexAppConfig,
    setupCopy: SetupCopy,
    onOpenMember: () -> Unit,
    webPage: MutableState<WebRoutePayload> = mutableStateOf(WebRoutePayload.EMPTY),
    homeTab: MutableState<HomeTab2?> = mutableStateOf(null),
    adController: AdController? = null,
    adUiState: AppAdUiState? = null,
    showWithdrawConsentDialog: MutableState<Boolean> = mutableStateOf(false),
    showDisablePersonalizedAdsDialog: MutableState<Boolean> = mutableStateOf(false),
    onCheckUpdate: () -> Unit = {},
    overlayOverSetup: MutableState<Boolean> = mutableStateOf(false),
    phraseGroup: MutableState<String?> = mutableStateOf(null),
    updateState: UpdateUiState = UpdateUiState(),
) {
    val onBack: () -> Unit = { navController.popBackStack() }
    val openWeb = OpenWebAction(navController, webPage, 0)
    setupAndWebDestinations(
        navController, context, settingsRepository, userSettings, idleLauncher, showMessage,
        onPrivacyAgreementAccepted, onExit,
        // The privacy page's agreement links open their document in the web route (exempt from the privacy redirect).
        onAgreementClick = { label -> onAgreementClick(); openDocument(label) { title, url -> openWeb(LinkCardFactory.create(title, url)) } },
        backCheck = { navController.previousBackStackEntry != null },
        onBack = onBack,
        autoPrompt = true,
        setupCopy = setupCopy,
        overlayOverSetup = overlayOverSetup,
    )
    homeAndSettingsDestinations(
        navController, context, settingsRepository, userSettings, appConfig, onOpenMember, onBack, openWeb, homeTab, adController, adUiState, onCheckUpdate, phraseGroup, updateState,
    )
    // Agreements, notices and the pages' links (a link to a host that is not trusted is not loaded, handleUrl),
    // and the trusted H5 pages with the JS bridge. The web route is exempt from the privacy redirect:
    // leaving it after the consent's withdrawal lets the redirect show the privacy page again.
    val application = context.applicationContext as ValmetiaNewApplication
    val authRepository = application.accountRepository
    composable("web") { entry ->
        val session by authRepository.sessionState.collectAsState()
        val trustedOrigins = appConfig.h5BridgeConfig.trustedOrigins.toSet()
        WebDestinationScreen(
            webEnabled = { false },
            onBack = onBack,
            // A page of the H5 bridge's trusted origins opens as a trusted H5 page, with the bridge.
            stateProvider = {
                val page = webPage.value
                val h5 = page.html == null && PayTypeParser.originPolicyOf(*trustedOrigins.toTypedArray())?.isAllowed(page.url) == true
                if (h5) page.copy(bridgeProfile = WebBridgeProfile.TRUSTED_H5) else page
            },
            settings = userSettings,
            // Both links open their confirmation; the withdrawal's confirm leaves the page.
            onEvent = { showWithdrawConsentDialog.value = true },
            actionHandler = { enabled -> if (!enabled) showDisablePersonalizedAdsDialog.value = true },
            onDismiss = {},
            tags = trustedOrigins,
            // The bridge is available while the remote flags leave it on (IME_FEATURE_FLAGS' h5BridgeEnabled).
            sessionStore = { application.appContentRepository.getMergedConfig().featureFlags.h5BridgeEnabled },
            onNavigate = { webPage.value = WebRoutePayload.of(it, "") },
            consentProvider = application::initializeWeChat,
            showBanner = false,
            uiConfig = H5AuthChangeVersion(session.loginType.name, session.token, session.tokenExpireAt),
            navigator = authRepository,
        )(this, entry)
    }
}
