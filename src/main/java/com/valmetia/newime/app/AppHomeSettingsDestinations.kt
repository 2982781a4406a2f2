/*
 * Registers the home, tutorial, mine, mine sub-page and settings routes on a navigation graph.
 * Most destinations build their view models inside viewModel factories from providers on the
 * application's generated component, so a model is created only the first time its back-stack
 * entry asks for one. Settings pages read and write through the passed SettingsRepository, and the
 * mine page and the settings centre open sub-pages by index through SettingsNavigation. Home and
 * voice reading get their point-reading state from pointReadingState, which combines the settings,
 * the system's accessibility state and the speech controller's state.
 */
package com.valmetia.newime.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.createSavedStateHandle
import com.valmetia.newime.feature.mine.MinePageViewModel
import feature.mine.ui.MinePageRoute
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.config2.AboutConfig
import app.config2.HomeTab2
import app.config2.NordeVexAppConfig
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.home.state.AccessibilityReadingState
import app.ui3.UpdateUiState
import app.ui3.CommonUtils
import app.ui3.ComponentHolder
import app.ui3.ContextAction
import app.ui3.ResumeEffectCallback
import speech.SpeechController
import app.home.state.HomeRoute
import app.settings.backup.SettingsRepository
import app.settings.backup.SpeechSpeakerCatalog
import app.settings.backup.SpeechSpeakerOption
import app.settings.backup.UserSettings
import app.skin.PackageStore
import app.skin.SkinInstaller
import app.skin.download.ImeServiceBridge
import app.ui.settings.CandidateTextSizeRoute
import app.ui.settings.ClipboardSettingsRoute
import app.ui.settings.HandwritingSettingsRoute
import app.ui.settings.InputSettingsRoute
import app.ui.settings.KeyboardFeedbackRoute
import app.ui.settings.SettingsRoute
import app.ui.settings.SidebarSymbolsRoute
import app.ui.settings.VoiceSettingsRoute
import app.ui2.ActionHandler
import app.ui3.HomeSettingsComposable
import app.ui3.InjectingApplication
import app.ui3.ReadingTextUtils
import app.ui3.OpenWebAction
import app.ui3.PrivacyLinkAction
import app.ui3.RecomposeModifier0
import app.ui3.SettingsNavigation
import app.tutorial.showTutorial
import app.tutorial.showTutorialDetail
import app.ui3.SkinTrialDialog
import androidx.compose.ui.text.input.TextFieldValue
import app.ui3.VoiceReadingDestination
import app.ads.AdController
import app.ads.AppAdUiState
import androidx.compose.runtime.collectAsState
import app.ui3.WebRoutePayload
import com.valmetia.newime.feature.home.HomeViewModel
import com.valmetia.newime.feature.mine.MineViewModel
import com.valmetia.newime.feature.settings.SettingsViewModel
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import feature.mine.ui.MineRoute
import speech.FeedbackType
import speech.SpeechIntent

/**
 * The main tabs and the settings pages. The home and mine tabs get their view models from the
 * application's component; the member purchase opens the member overlay, trying the selected skin
 * opens the skin trial dialog. The settings centre opens
 * its sub-pages through SettingsNavigation; each sub-page gets its own SettingsViewModel on the app's
 * settings, scoped to its back-stack entry, and closes back to where it was opened from.
 */
internal fun NavGraphBuilder.homeAndSettingsDestinations(
    navController: NavHostController,
    context: Context,
    settingsRepository: SettingsRepository,
    userSettings: UserSettings,
    appConfig: NordeVexAppConfig,
    onOpenMember: () -> Unit,
    onBack: () -> Unit,
    openWeb: OpenWebAction,
    homeTab: MutableState<HomeTab2?>,
    adController: AdController?,
    adUiState: AppAdUiState?,
    onCheckUpdate: () -> Unit = {},
    phraseGroup: MutableState<String?> = mutableStateOf(null),
    updateState: UpdateUiState = UpdateUiState(),
) {
    // Returns a click handler that builds a new SettingsNavigation for the index on each click;
    // the mine page uses 0 and the settings centre uses 1 to 8.
    fun open(routeIndex: Int): () -> Unit = { SettingsNavigation(navController, routeIndex)() }
    val app = context.applicationContext
    // The component is resolved on first use and then shared by every destination of this graph;
    // the casts throw if the application is not an InjectingApplication whose component is a
    // RecomposeModifier0.
    val component by lazy { (app as InjectingApplication).generatedComponent() as RecomposeModifier0 }
    composable("home") {
        // The factory runs only when this back-stack entry has no HomeViewModel yet, so
        // recomposition does not query the providers again.
        val model = viewModel {
            // The view model and the installer's PackageStore share one skin package store.
            val skins = component.skinPackageStoreProvider.get()
            HomeViewModel(
                component.remoteFlowHolderProvider.get(), component.phraseSyncManagerProvider.get(), component.appConfigRepositoryProvider.get(), settingsRepository,
                component.authRepositoryProvider.get(), ImeServiceBridge(), SkinInstaller(app, PackageStore(app, skins)), skins, app,
            )
        }
        // remember keeps one speech controller across recompositions of the home page.
        val speech = remember { component.speechControllerProvider.get() }
        // Trying the selected skin opens the trial dialog; ending the trial closes it and empties its draft
        // (the first commit's TaskRunner kind 20).
        val showSkinTrialDialog = rememberSaveable { mutableStateOf(false) }
        val skinTrialDraft: SkinTrialDraftViewModel = viewModel()
        HomeRoute(
            accessibilityState = pointReadingState(app, settingsRepository, speech),
            pointReadingEnabled = userSettings.pointReadingEnabled,
            onOpenAccessibilitySettings = { ContextAction(context, 0).invoke() },
            onAcceptPointReadingConsent = { settingsRepository.setPointReadingConsent(true) },
            onPointReadingEnabledChange = settingsRepository::setPointReadingEnabled,
            onSpeakPhrase = { speech.request(SpeechIntent(FeedbackType.MANUAL_READING, it), null) },
            openMemberPurchaseAction = onOpenMember,
            stateResetAction = {},
            selectedTab = homeTab.value,
            message = phraseGroup.value,
            onMessageDismiss = { phraseGroup.value = null },
            content = { if (adController != null && adUiState != null) HomeSettingsComposable(adController, adUiState, 1)() },
            onPurchaseDone = { showSkinTrialDialog.value = true },
            viewModel = model,
        )
        if (showSkinTrialDialog.value) SkinTrialDialog(skinTrialDraft) { showSkinTrialDialog.value = false; skinTrialDraft.draftText.value = TextFieldValue() }
    }
    composable("tutorial") {
        val model = viewModel { TutorialViewModel(component.remoteFlowHolderProvider.get()) }
        // The video id is URI-encoded into the route so that characters such as '/' cannot break
        // matching against tutorialDetail/{videoId}.
        showTutorial(
            onOpenVideo = { navController.navigate("tutorialDetail/${Uri.encode(it)}") },
            onOpenMember = onOpenMember, onOpenWeb = { title, url -> openWeb(WebRoutePayload.of(url, title)) }, model = model,
        )
    }
    composable("tutorialDetail/{videoId}") { entry ->
        val model = viewModel { TutorialViewModel(component.remoteFlowHolderProvider.get()) }
        // A missing videoId argument becomes an empty string instead of null.
        showTutorialDetail(entry.arguments?.getString("videoId").orEmpty(), onBack, model = model)
    }
    composable("mine") {
        val model = viewModel {
            MineViewModel(
                component.appConfigRepositoryProvider.get(), component.authRepositoryProvider.get(),
                component.agreementRepositoryProvider.get(), component.membershipManagerProvider.get(),
            )
        }
        // The footer's ICP record line, from the remote about-page config (as the first commit's mine destination hands it on).
        val about by remember { component.appConfigRepositoryProvider.get().observeAboutPage() }.collectAsState(AboutConfig())
        // Until the about-page flow emits, about holds a default AboutConfig, so the ICP line
        // starts from that default.
        MineRoute(
            // The update entry's dot: an update of level 2 or higher was found.
            showUpdateBadge = updateState.update.let { it != null && it.updateLevel.level >= 2 },
            showDescription = false,
            title = "",
            showVoiceReadingGuide = false,
            onGuideConfirm = {},
            onGuideDismiss = {},
            onAction = {},
            onOpenSettings = open(0),
            // The menu's handler opens each entry's page, the privacy policy, the update check or the member purchase.
            onOpenMenu = remember(onOpenMember, navController, onCheckUpdate, openWeb) { ActionHandler(onOpenMember, navController, onCheckUpdate, openWeb, 11) },
            icpRecordText = about.icpRecordText,
            onOpenPrivacyPolicy = { PrivacyLinkAction(openWeb, 0)() },
            onOpenPersonalInformationList = { PrivacyLinkAction(openWeb, 1)() },
            content = { if (adController != null && adUiState != null) HomeSettingsComposable(adController, adUiState, 0)() },
            viewModel = model,
        )
    }
    // The mine page's sub-pages (customer service, subscription, report, about ...) by their page id.
    composable("page/{pageId}") { entry ->
        val settings by settingsRepository.settings.collectAsState()
        // The page id selects the sub-page and a missing argument becomes an empty route; a null
        // versionName is passed on as an empty string.
        MinePageRoute(
            route = entry.arguments?.getString("pageId").orEmpty(),
            onBack = onBack,
            onLoginSuccess = onBack,
            onOpenWeb = { title, url -> openWeb(WebRoutePayload(title, url)) },
            onOpenDocument = { title, url -> openWeb(WebRoutePayload(title, url)) },
            contactsUsageEnabled = settings.contactsUsageEnabled,
            // MinePageRoute hands this on as the about page's personalised-ads switch.
            showIcpRecord = settings.personalizedAdsEnabled,
            onAboutAction = { settingsRepository.setPersonalizedAdsEnabled(it) },
            onContactsUsageChange = settingsRepository::setContactsUsageEnabled,
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            model = viewModel {
                // createSavedStateHandle builds the handle from this entry's creation extras,
                // which carry the route's arguments such as pageId.
                MinePageViewModel(
                    component.appConfigRepositoryProvider.get(), component.authRepositoryProvider.get(),
                    component.agreementRepositoryProvider.get(), component.membershipManagerProvider.get(), createSavedStateHandle(),
                )
            },
        )
    }
    composable("settings") {
        // Indexes 1 to 8 here, like 0 on the mine page, are the SettingsNavigation indexes of the
        // sub-pages.
        SettingsRoute(
            pageCloseAction = onBack,
            settingsMenus = appConfig.settingsMenus,
            onOpenKeyboardFeedback = open(1),
            onOpenClipboardSettings = open(2),
            onOpenSidebarSettings = open(3),
            onOpenInputSettings = open(4),
            onOpenHandwritingSettings = open(5),
            onOpenVoiceSettings = open(6),
            onOpenSubscription = open(7),
            onOpenPersonalInfo = open(8),
        )
    }
    composable("settings/input") {
        InputSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/handwriting") {
        HandwritingSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/keyboardFeedback") {
        KeyboardFeedbackRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/candidateTextSize") {
        CandidateTextSizeRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/clipboard") {
        ClipboardSettingsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
    composable("settings/voice") {
        // The system voice is the speaker the device always has; the cloud voices join with the
        // speech configuration.
        val voiceService = (app as ValmetiaNewApplication).voiceRefreshFlow.collectAsState().value
        // The catalog is rebuilt only when the voice service value changes: the system speaker
        // always comes first with id system:default, and each cloud speaker follows with its id
        // prefixed by cloud:.
        val catalog = remember(voiceService) {
            val cloud = ReadingTextUtils.speakersOf(voiceService).map { SpeechSpeakerOption("cloud:" + it.id, it.name) }
            SpeechSpeakerCatalog(listOf(SpeechSpeakerOption("system:default", "系统默认")) + cloud, true)
        }
        VoiceSettingsRoute(onBack, catalog, { _, _, _ -> }, model = viewModel {
            SettingsViewModel(settingsRepository, component.appConfigRepositoryProvider.get())
        })
    }
    composable("settings/voiceReading") { entry ->
        val session = component.authRepositoryProvider.get().sessionState.collectAsState().value
        // Expiry times are compared in epoch seconds, taken once per composition.
        val nowSeconds = System.currentTimeMillis() / 1000
        // Because && binds tighter than ||, a user with vipLevel 0 and a future
        // temporaryVipExpireAt counts as a member, while vipLevel 1 alone also needs an unexpired
        // vipExpireAt.
        val member = session.vipLevel >= 1 && nowSeconds < session.vipExpireAt || nowSeconds < session.temporaryVipExpireAt
        val settings = settingsRepository.settings.collectAsState().value
        // The ad state is rebuilt on each composition from the remote ad config, the current
        // privacy acceptance, the personalised-ads switch and the member flag.
        val adState = AppAdUiState(component.appConfigRepositoryProvider.get().getAdConfig(), settings.isPrivacyAgreementAcceptedCurrent, settings.personalizedAdsEnabled, member)
        // The destination object is built and then invoked with this composable scope and the
        // back-stack entry.
        VoiceReadingDestination(
            { true }, onBack, pointReadingState(app, settingsRepository, remember { component.speechControllerProvider.get() }), appConfig, adState, settings,
            settingsRepository, onOpenMember, context, true, navController,
        )(this, entry)
    }
    composable("settings/sidebar") {
        SidebarSymbolsRoute(onBack, model = viewModel { SettingsViewModel(settingsRepository) })
    }
}

/**
 * Point reading's state as the home and voice-reading pages show it: the consent and the app's switch
 * from the settings, the service from the system's enabled accessibility services, re-read on each
 * resume and whenever a screen reader is switched on or off.
 */
@Composable
private fun pointReadingState(app: Context, settingsRepository: SettingsRepository, speech: SpeechController): AccessibilityReadingState {
    // The value is held as Any? and compared with == true below, so only a Boolean true counts as
    // enabled.
    val serviceEnabled = remember { mutableStateOf<Any?>(false) }
    val screenReader = remember { mutableStateOf(false) }
    // This runs once when the state enters composition, and the callback's result serves as the
    // disposal handle.
    DisposableEffect(Unit) { ResumeEffectCallback(app, serviceEnabled, screenReader, 1)(this) as DisposableEffectResult }
    // Each resume runs the second callback kind with the current screen-reader flag.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { ResumeEffectCallback(app, serviceEnabled, screenReader, 2)(ComponentHolder(app).screenReaderActive) }
    val settings = settingsRepository.settings.collectAsState().value
    // The service flag, consent, switch, screen-reader flag and the speech system state are
    // combined into the page's state.
    return CommonUtils.getSpeechStatus(
        serviceEnabled.value == true, settings.pointReadingConsentAccepted, settings.pointReadingEnabled, screenReader.value,
        speech.state.collectAsState().value.systemState,
    )
}
