package com.valmetia.newime.app

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import app.keyboard.ui.FullScreenDialogOverlay
import app.keyboard.ui.VoiceLanguageDialog
import app.settings.backup.AsrEngine
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import app.ui3.ComposeImeHandler
import app.ui3.ComposeImeServiceStarter
import app.ui3.ImeServiceDispatcher
import app.ui3.ClipboardSyncJob
import app.ui3.InputViewContent
import app.config2.NordeVexAppConfig
import androidx.compose.runtime.currentComposer
import app.ui3.EditorTextContent
import app.ui3.ImeQueryCallback
import app.remote.AccountType
import app.remote.AuthRepository
import androidx.compose.runtime.mutableFloatStateOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.map
import app.keyboard.ui.menuItems
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import app.network.SuspendTransform
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.dispatch.ChoiceAction
import app.dispatch.MemberKindChoice
import app.dispatch.PlanChoice
import app.dispatch.SessionPayload
import app.config2.RemoteMemberContent
import app.config2.MemberPurchaseBenefit
import app.keyboard.ui.KeyboardMemberState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valmetia.newime.feature.member.MemberViewModel
import app.dispatch.EnterAction
import app.keyboard.input.KeyAction
import app.dispatch.CommitTextEvent
import app.dispatch.ImeCommand
import app.dispatch.ImeEngineResult
import app.dispatch.ImePredictionSettings
import app.dispatch.ImeUiState
import app.dispatch.InputController
import app.dispatch.InputMethod
import app.dispatch.KeyType
import app.dispatch.OpenAppEvent
import app.dispatch.OpenPanel
import app.speech.RecognitionTask
import app.ui2.AppDialogAction
import app.ui2.AppDialogCard
import app.ui2.AppMessageDialogRequest
import app.dispatch.PanelType
import app.dispatch.RefreshPredictionsAfterDelete
import app.dispatch.ResetInput
import app.dispatch.SidebarKind
import app.dispatch.SwitchKeyboard
import app.keyboard.ui.KeyboardKeyLayouts
import app.keyboard.ui.KeyboardPressAnimationProvider
import app.keyboard.ui.toInputMethod
import app.settings.backup.SettingsRepository
import app.settings.backup.HandwritingSettingsStore
import app.settings.backup.SettingsTransform
import app.ui3.HandwritingJobTracker
import app.dispatch.PauseProfileBuilder
import app.dispatch.SelectCandidate
import app.dispatch.HandwritingRecognizeRequest
import ads.support.AdUtils
import kotlinx.coroutines.delay
import app.ui3.EditorEnterKey
import app.ui3.mainActivityIntent
import app.config2.PhraseGroupStore
import app.config2.AppConfigRepository
import app.skin.PackageStore
import app.skin.SkinPackageStore
import app.ui.KeyboardSkin
import app.keyboard.ui.KeyboardAiReplyState
import app.keyboard.ui.KeyboardRuntimeCallbacks
import app.keyboard.ui.KeyboardRuntimeConfig
import app.config2.CustomerServiceConfig
import app.config2.EmojiTabsConfig
import app.config2.KeyboardSettingsMenuConfig
import app.ui3.KeyboardRuntimeContent
import app.ui3.buildSettings
import app.ui3.AiReplyInputState
import app.ime.util.ValmetiaNewTheme
import app.remote.ReplyPersona
import app.speech.ComposableLabel
import app.speech.ErrorResult
import app.speech.ActiveSession
import app.speech.AudioState
import app.speech.FailedResult
import app.speech.MembershipQuery
import app.speech.PartialResult
import app.speech.PendingSlot
import app.speech.SessionEndEvent
import app.speech.StableSegment
import app.speech.StartedResult
import app.speech.UnavailableResult
import app.speech.VoiceSessionManager
import app.speech.VolumeChangedEvent
import app.ui.VoiceOverlayState
import app.ui3.AdState
import app.ui3.VoiceSessionGate
import app.ui3.VoiceTimers
import app.ui3.AiReplyRequestIdentity
import com.ggdfwl.imezmsrf.R
import speech.FeedbackType
import speech.SpeechController
import speech.SpeechIntent
import app.ui3.AppEnvConfig
import app.ui3.RecomposeModifier0
import app.ui3.GenerateReplyTask
import app.ui3.ServiceDataLoader
import kotlinx.coroutines.Job
import app.ui3.ClipboardMonitor
import app.ui3.EditorRef
import app.ui3.ImeClipboardState
import app.ui3.PunctuationUtils
import app.ui3.fromEditorInfo
import app.ui3.getImeAction
import app.ui3.isSensitive
import com.jalvivel.handwriting.HandwritingSdk
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The keyboard: an input method whose input view is the Compose keyboard. Key actions go to the
 * InputController on one engine thread (where the engine is also opened); each result comes back
 * to the main thread, where its state is shown and its text and command reach the editor.
 */
class ComposeImeService : Hilt_ComposeImeService(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateController = SavedStateRegistryController.create(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore = ViewModelStore()
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    val mainHandler = Handler(Looper.getMainLooper())
    val engineExecutor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "ime-engine") }
    val engine = InputController(ImeServiceDispatcher(this, 26))

    /** Private input (password, verification code, no-learning fields): nothing is learned or predicted. */
    @Volatile var imeSuppressed = false
    var uiState by mutableStateOf(ImeUiState())
    val actionLabelState = mutableStateOf(EditorEnterKey())
    var isInputActive = false

    /** Clipboard history and the copied text offered above the keys, kept by clipboardRuntime. */
    var clipboardState by mutableStateOf(ImeClipboardState())
    lateinit var clipboardRuntime: ClipboardMonitor

    /** The common phrases the app saved (its content file); read each time the phrases panel opens. */
    val phraseGroupStore by lazy { PhraseGroupStore(this, AppEnvConfig.environment, 0) }

    /** The user's settings, the built-in and installed skins and the app's content: the app's own, set by the injection base. */
    lateinit var settingsRepository: SettingsRepository
    lateinit var skinPackageStore: SkinPackageStore
    lateinit var appConfigRepository: AppConfigRepository
    lateinit var handwritingSettingsStore: HandwritingSettingsStore

    /** Handwriting auto-commit: its pending job and the writer's timing; the pause profile (timing_profile) it adapts. */
    val jobTracker = HandwritingJobTracker()
    internal val autoTimingProfile = lazy { ImeServiceDispatcher(this, 16)() as PauseProfileBuilder }
    var profileUpdateCount = 0

    /** The pause profile adapts in automatic mode, and never from private input. */
    val isAutoInsertContext get() = handwritingSettingsStore.settings.value.automatic && !imeSuppressed

    /** How long the pen rests before the first candidate is committed: the profile's tier, or the user's own. */
    fun handwritingPauseMillis(): Long {
        val settings = handwritingSettingsStore.settings.value
        if (settings.automatic) return AdUtils.pickTierValue(autoTimingProfile.value.computed.level)
        return settings.legacyRecognitionMs?.toLong() ?: AdUtils.pickTierValue(settings.manualLevel)
    }

    /** Stores the pause profile as ImeServiceDispatcher 16 reads it back. */
    fun persistTimingProfile() {
        val profile = autoTimingProfile.value.computed
        val samples = profile.samples.joinToString(";") { SettingsTransform(4)(it) as String }
        val fields = listOf(1, profile.level, profile.validRounds, profile.roundsSinceChange, profile.direction, profile.directionCount, profile.fastSelectionStreak)
        handwritingSettingsStore.prefs.edit().putString("timing_profile", fields.joinToString("|") + "|" + samples).apply()
    }

    /** A stroke starts or ends on the handwriting pad. */
    fun onHandwritingStroke(pointer: Long, down: Boolean) {
        val now = SystemClock.uptimeMillis()
        if (down) jobTracker.strokeStarted(pointer, now) else jobTracker.strokeEnded(pointer, now)
    }

    /** The account session, its sign-in and the AI trial: the app's own, from its component. */
    val sessionStorage by lazy { (generatedComponent() as RecomposeModifier0).sessionStorageProvider.get() }
    val authRepositoryProvider get() = (generatedComponent() as RecomposeModifier0).authRepositoryProvider
    val authRepository by lazy { ImeServiceDispatcher(this, 7)() as AuthRepository }
    val aiReplyRepository by lazy { (generatedComponent() as RecomposeModifier0).replyServiceProvider.get() }
    val aiTrialRepository by lazy { (generatedComponent() as RecomposeModifier0).phraseRepositoryProvider.get() }

    /** The AI reply panel: the text to answer (the last copied text), the reply styles and the written reply. */
    internal val aiReplyState = mutableStateOf(KeyboardAiReplyState())
    var inputGeneration = 0L

    /** The AI reply panel's callbacks (KeyboardRuntimeCallbacks); the other panels here take their own. A phrase card's read control speaks its phrase (onSpeakPhrase; a tap on the phrase types it). */
    val runtimeCallbacks = KeyboardRuntimeCallbacks(
        onAiEdit = ::startAiReplyInput, onAiConfirm = ::confirmAiReplyInput, onAiClear = ::clearAiReply,
        onAiPersonaSelected = { id -> aiReplyState.value.personas.filterIsInstance<ReplyPersona>().firstOrNull { it.id == id }?.let(::startAiReply) },
        onAiSend = ::sendAiReply, onAiRetry = ::requestAiReplyFromClipboard,
        onMemberRetry = { memberViewModel.refreshPlans() }, onMemberAgreementReturnHandled = {},
        onAsrProviderChange = { settingsRepository.setVoiceInput(settingsRepository.settings.value.voiceInputLanguage, it as AsrEngine) },
        onVoiceInputLanguageChange = { settingsRepository.setVoiceInput(it as String, settingsRepository.settings.value.asrProvider) },
        onVoiceInputStart = ::handleVoiceToggle, onVoiceInputStop = ::stopVoiceIfNeeded, onVoiceInputCancel = ::cancelVoiceIfNeeded,
        onSpeakCurrentEditorText = ::readEditorAloud, onSpeakPhrase = { speechController.request(SpeechIntent(FeedbackType.IME_FEEDBACK, it as String), null) }, onOpenAccessibilityReading = {},
        onPointReadingEnabledChange = { settingsRepository.setPointReadingEnabled(it as Boolean) }, onHandwritingExpandedChange = { settingsRepository.setHandwritingExpanded(it as Boolean) }, onClipboardSuggestionConsumed = { _, _ -> },
        onTopOperationBroadcastChange = { settingsRepository.setImeFeedbackEnabled(it as Boolean) }, onDefaultKeyboardChange = {},
    )
    var aiReplyGenerationKey = 0L

    /** The voice panel's language choice: the voice-language dialog over the keys, on the languages the app's content lists. */
    val voiceLanguageDialogVisible = mutableStateOf(false)
    val voiceInputLanguages by lazy { appConfigRepository.observeVoiceInputLanguages().stateIn(lifecycleScope, SharingStarted.Eagerly, emptyList()) }
    /** The emoji panel's tabs (IME_KEYBOARD_EMOJI_TABS); until one arrives, none (the panel's built-in tabs). */
    val emojiTabs by lazy { appConfigRepository.observeKeyboardEmojiTabs().map { it.tabs }.stateIn(lifecycleScope, SharingStarted.Eagerly, emptyList()) }
    /**
     * The remote settings menu (IME_KEYBOARD_SETTINGS_MENU); until one arrives, or with no item left, the built-in list.
     * An entry whose feature the remote flags switch off is left out (the first commit's SuspendTransform kind 6).
     */
    val settingsMenu by lazy {
        appConfigRepository.observeKeyboardSettingsMenu().map { KeyboardSettingsMenuConfig(it.items.ifEmpty { menuItems }) }
            .onStart { emit(KeyboardSettingsMenuConfig(menuItems)) }
            .combine(appConfigRepository.observeFeatureFlags(), SuspendTransform(6)).map { (it as KeyboardSettingsMenuConfig).items }
            .stateIn(lifecycleScope, SharingStarted.Eagerly, menuItems)
    }

    fun showVoiceLanguages() {
        voiceLanguageDialogVisible.value = true
    }

    fun hideVoiceLanguages() {
        voiceLanguageDialogVisible.value = false
    }

    /** The member page's loader and orders (the app's member purchase manager), made at startup. */
    @get:JvmName("getCandidateManager")
    internal val candidateManager by lazy { (generatedComponent() as RecomposeModifier0).memberPurchaseManagerProvider.get() }

    /** The member panel's plans: the app's member state (its membership repository), made when the panel first opens. */
    val memberViewModel by lazy {
        val component = generatedComponent() as RecomposeModifier0
        ViewModelProvider(this, viewModelFactory { initializer {
            MemberViewModel(
                component.appConfigRepositoryProvider.get(), candidateManager,
                component.authRepositoryProvider.get(), component.agreementRepositoryProvider.get(), application,
            )
        } })[MemberViewModel::class.java]
    }

    /** The member panel's state from the member page's plans and benefits, reloaded each time the panel opens. */
    @Composable
    fun memberPanelState(): KeyboardMemberState {
        LaunchedEffect(Unit) { memberViewModel.refreshPlans() }
        val plans by memberViewModel.plansState.collectAsState()
        val page by memberViewModel.memberRepository.memberInfoState.collectAsState()
        val config = appConfigRepository.getMergedConfig()
        return KeyboardMemberState(
            plans.plans, (page as? RemoteMemberContent)?.benefits?.filterIsInstance<MemberPurchaseBenefit>().orEmpty(),
            plans.loading, plans.error, config.weeklyActivityEnabled, memberViewModel.memberRepository.buildSessionKey(),
            config.featureFlags.wechatPayEnabled, config.featureFlags.alipayEnabled, null,
        )
    }
    var aiReplyJob: Job? = null

    /** The voice session that is listening (the Alibaba NUI lane), the job that starts it, and what the voice panel shows. */
    /** The voice session that may act (its id is its start time) and the job that authorizes and starts it. */
    val voiceSessionGate = VoiceSessionGate()
    val voiceSessionPolicy get() = voiceSessionGate
    var voiceSessionJob: Job? = null
    var voiceSessionId: Long? = null
    var activeVoiceSession: Any? = null
    var activeVoiceRequest: Any? = null
    val voiceCommandRunner get() = mainHandler
    val voiceStartTimers = VoiceTimers()
    val voiceStopTimers = VoiceTimers()
    val voiceProgressState = mutableFloatStateOf(0f)
    /** The voice permission prompt while one is offered; granting (ImeServiceDispatcher 0) or dismissing (1) clears it. */
    val voicePermissionPrompt = mutableStateOf<Any?>(null)

    fun setVoicePermissionPrompt(prompt: Any?) {
        voicePermissionPrompt.value = prompt
    }
    /** The keyboard's confirm dialog while one is shown, and the switches that may offer a new default keyboard. */
    val dialogState = mutableStateOf<AppMessageDialogRequest?>(null)
    val defaultModeTracker = ui.DefaultModeTracker()

    fun showDialog(dialog: AppMessageDialogRequest) {
        dialogState.value = dialog
    }

    /** The mode row's choice: a keyboard mode switches the keys, voice opens its panel; then a switch soon after the keyboard opened may offer it as the default. */
    fun onInputModeSelected(mode: app.settings.backup.InputMode2) {
        handleCommand(mode.toInputMethod()?.let { SwitchKeyboard(it, false) } ?: OpenPanel(PanelType.Voice), RecognitionTask(this, mode, SystemClock.elapsedRealtime()))
    }
    /** While a voice session listens it holds the read-aloud's suspension. */
    val engineResourceLock = Any()
    var engineResource: AutoCloseable? = null
    val voiceStatus = mutableStateOf<String?>(null)

    /** The app's speech controller: read aloud and typing broadcast speak through it. */
    val speechController by lazy {
        runCatching { (application as ValmetiaNewApplication).speechEngineProvider.get() as SpeechController }.getOrNull()
            ?: SpeechController(applicationContext)
    }

    /** The engine's options from the user's settings (ImeServiceDispatcher 26, the engine's settings provider). */
    fun predictionSettings() = ImeServiceDispatcher(this, 26)() as ImePredictionSettings

    /** The engine's name in the engine thread's log lines. */
    fun engineLabel() = engine.engine?.javaClass?.simpleName

    override fun onCreate() {
        super.onCreate()
        // The keyboard opens the skin store as the package store does (once per process).
        PackageStore(applicationContext, skinPackageStore).initialize()
        savedStateController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        engineExecutor.execute {
            (ImeServiceDispatcher(this, 20)() as Result<*>).onFailure { Log.e("ImeEngine", "open failed", it) }
            runCatching { prepareSession() }.onFailure { Log.e("ImeEngine", "prepare failed", it) }
        }
        // Then, on the engine thread, the startup prepares the session and builds the lazily made dependencies.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(engineExecutor.asCoroutineDispatcher(), block = ComposeImeServiceStarter(this, null) as suspend CoroutineScope.() -> Unit)
        // The clipboard monitor follows the settings (privacy consent, listening, history limit, suggestion).
        clipboardRuntime = ClipboardMonitor(
            this,
            { task -> @Suppress("UNCHECKED_CAST") mainHandler.post { (task as () -> Unit)() } },
            { clipboardState },
            { clipboardState = it as ImeClipboardState },
            { Unit },
            // Private input records no clipboard (ImeServiceDispatcher 5: imeSuppressed).
            ImeServiceDispatcher(this, 5),
            { Unit },
        )
        clipboardRuntime.enabled = true
        lifecycleScope.launch { ClipboardSyncJob(this@ComposeImeService).run() }
        lifecycleScope.launch {
            appConfigRepository.rawConfigFlow.combine(appConfigRepository.defaultsFlow) { _, _ -> appConfigRepository.getMergedConfig() }.collect { editorSettings = it }
        }
    }

    override fun onCreateInputView(): View {
        window.window?.decorView?.let { decor ->
            decor.setViewTreeLifecycleOwner(this)
            decor.setViewTreeViewModelStoreOwner(this)
            decor.setViewTreeSavedStateRegistryOwner(this)
        }
        return ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@ComposeImeService)
            setViewTreeViewModelStoreOwner(this@ComposeImeService)
            setViewTreeSavedStateRegistryOwner(this@ComposeImeService)
            setContent { ValmetiaNewTheme {
                // The first commit's input view: the app config's copy over the keyboard (KeyboardView), which reads the
                // user's settings through the runtime config.
                InputViewContent(this@ComposeImeService, ::handleAction, runtimeConfig(), runtimeCallbacks, inputGeneration, null, { _: Any? -> }, 0)
                    .invoke(currentComposer, 0)
            } }
        }
    }

    /** The app's merged config as the keyboard reads it (its copy through LocalAppCopy); follows the remote config. */
    var editorSettings by mutableStateOf(NordeVexAppConfig())

    /**
     * The keyboard's settings as its views read them (KeyboardRuntimeConfig, built by buildSettings): the user's settings
     * over the app's content (settings menu, emoji tabs, voice flags, account, phrases, voice languages, clipboard).
     */
    @Composable
    fun runtimeConfig(): KeyboardRuntimeConfig {
        val settings by settingsRepository.settings.collectAsState()
        val flags = editorSettings.featureFlags
        val content = KeyboardRuntimeContent(
            KeyboardSettingsMenuConfig(settingsMenu.collectAsState().value), EmojiTabsConfig(emojiTabs.collectAsState().value),
            flags.voiceInputEnabled, flags.voiceReadingEnabled, sessionStorage.sessionFlow.collectAsState().value, CustomerServiceConfig(),
            if (uiState.toolbarPanel == PanelType.Phrases) phraseGroupStore.loadSnapshot()?.groups.orEmpty() else emptyList(),
            voiceInputLanguages.collectAsState().value, clipboardState.history, clipboardState.suggestion?.text,
            clipboardState.suggestion?.timestampMillis ?: 0L,
        )
        return settings.buildSettings(content, emptySet(), false, skinPackageStore.installedSkins.collectAsState().value, KeyboardKeyLayouts.defaultKeyboardSkin)
    }

    /** The keyboard: its keys, bars, panels and dialogs, as the settings (the input view's runtime config) and the shown skin say. */
    @Composable
    fun KeyboardView(config: KeyboardRuntimeConfig) {
        // Key press animation, sound and vibration as the settings say.
        val settings by settingsRepository.settings.collectAsState()
        // The voice-language dialog needs more room than the keys: the input view grows to its height while it shows.
        val voiceLanguagesShown = voiceLanguageDialogVisible.value
        var keyboardHeightPx by remember { mutableStateOf<Float?>(null) }
        // The shown skin's package (its images and key sound).
        val skinProfile = skinPackageStore.installedSkins.collectAsState().value.skins.firstOrNull { it.id == config.skin.id }
        Box(if (voiceLanguagesShown) Modifier.heightIn(min = VOICE_LANGUAGE_DIALOG_HEIGHT.dp) else Modifier, contentAlignment = Alignment.BottomCenter) {
        Box(Modifier.onSizeChanged { keyboardHeightPx = it.height.toFloat() }) {
        KeyboardPressAnimationProvider(
            enabled = config.pressAnimationEnabled,
            strength = config.pressAnimationStrength,
            keyPressHapticStrength = config.soundVolume,
            keyPressSoundStrength = config.vibrationAmplitude,
            keyPressSoundProfile = settings.keyboardSkinId,
            keyPressSoundPackVersion = 0,
            // The shown skin's own key sound, if it has one.
            keyPressSoundPackDir = skinProfile?.assets?.keySound,
            keyPressVolume = 100,
        ) {
            // While a composition is active, the action key shows a fixed label instead of the editor's.
            val actionLabel = if (uiState.composing.isNotEmpty()) "\u786e\u8ba4" else actionLabelState.value.label
            // The editor's own action (search, send ...) highlights the key (BottomEnterKey's EditorAction).
            val enterAction = actionLabelState.value.actionId?.takeIf { uiState.composing.isEmpty() }?.let { KeyAction.EditorAction(it) } ?: EnterAction
            KeyboardKeyLayouts.keyboard(
                uiState, actionLabel, config.handwritingRecognitionMs.toLong(), { ImeServiceDispatcher(this@ComposeImeService, 2)() }, ::handleAction,
                clipboardState,
                config.phraseGroups,
                config.skin,
                aiReplyState.value, runtimeCallbacks,
                clipboardRuntime::consumeSuggestion,
                voiceStatus.value,
                config.imeFeedbackEnabled, ::readEditorAloud, settingsRepository::setImeFeedbackEnabled, settings,
                config.session, settingsRepository::setDefaultKeyboard,
                if (uiState.toolbarPanel == PanelType.Member) memberPanelState() else null,
                settingsMenu = config.settingsMenuItems, emojiTabs = config.emojiTabs, onShowVoiceLanguages = ::showVoiceLanguages, voiceVolume = { ImeServiceDispatcher(this@ComposeImeService, 3)() as Float }, onInputModeSelected = ::onInputModeSelected,
                onHandwritingStroke = ::onHandwritingStroke, skinProfile = skinProfile, config = config, enterAction = enterAction,
            )
        }
        }
        Box(Modifier.matchParentSize()) {
            FullScreenDialogOverlay(voiceLanguagesShown, VOICE_LANGUAGE_DIALOG_HEIGHT, { keyboardHeightPx }, ::hideVoiceLanguages) {
                VoiceLanguageDialog(config.voiceInputLanguage, config.voiceInputLanguages, { language ->
                    runtimeCallbacks.onVoiceInputLanguageChange(language)
                    hideVoiceLanguages()
                }, ::hideVoiceLanguages)
            }
            // The keyboard's confirm dialog (dialogState), over the keys.
            dialogState.value?.let { dialog ->
                AppDialogCard(
                    dialog.title, dialog.message, dialog.confirmText?.let { AppDialogAction(it, dialog.onConsumed) },
                    dialog.dismissText?.let { AppDialogAction(it, dialog.onDismiss, dialog.dismissStyle) }, dialog.buttonLayout, content = null,
                )
            }
        }
        }
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        isInputActive = true
        imeSuppressed = info != null && isSensitive(fromEditorInfo(info))
        clipboardRuntime.syncListener()
        actionLabelState.value = getImeAction(info)
        if (!restarting) {
            inputGeneration += 1
            defaultModeTracker.lastSwitchAt = SystemClock.elapsedRealtime()
            handleCommand(ResetInput, null)
            // Each new input opens on the user's default keyboard, no panel open; the voice default opens the voice panel.
            val defaultKeyboard = settingsRepository.settings.value.defaultKeyboard
            handleCommand(defaultKeyboard.toInputMethod()?.let { SwitchKeyboard(it, false) } ?: OpenPanel(PanelType.Voice), null)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        isInputActive = false
        // A hidden keyboard stops listening.
        stopVoiceIfNeeded()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onFinishInputView(finishingInput)
    }

    override fun onDestroy() {
        voiceSessionJob?.cancel()
        stopVoiceIfNeeded()
        clipboardRuntime.enabled = false
        clipboardRuntime.syncListener()
        clipboardRuntime.repository.onLifecycleCancelled()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewModelStore.clear()
        engineExecutor.execute { ImeServiceDispatcher(this, 23)() }
        engineExecutor.shutdown()
        // The engine runtime is one per process: a service created next opens it only after this close.
        engineExecutor.awaitTermination(2, TimeUnit.SECONDS)
        super.onDestroy()
    }

    /** A key or panel's action; the settings menu's photo read goes through the membership check (ComposeImeHandler 6). */
    fun handleAction(action: ChoiceAction) {
        if (action is OpenAppEvent && action.destination == SidebarKind.PhotoRead) ComposeImeHandler(this, 6)(false) else handleCommand(action, null)
    }

    /** Runs the action on the engine thread; the result is applied on the main thread, then handed to onResult. */
    fun handleCommand(action: ChoiceAction, onResult: (() -> Any?)?, memberPlanId: String? = null, memberActivityConfirmation: String? = null) {
        // The member panel's choice opens the app's member page: a plan its purchase page (which buys that plan), the free member its free-membership page.
        if (action is PlanChoice || action is MemberKindChoice) {
            return handleCommand(OpenAppEvent(if (action is PlanChoice) SidebarKind.Member else SidebarKind.FreeMember, null), onResult, (action as? PlanChoice)?.planId)
        }
        // The weekly panel's plan goes with the confirmation its agreements recorded.
        if (action is SessionPayload) {
            return handleCommand(OpenAppEvent(SidebarKind.Member, null), onResult, action.planId, action.confirmationJson)
        }
        engineExecutor.execute {
            val result = runCatching {
                prepareSession()
                engine.handleAction(action).also { prepareSession() }
            }
            mainHandler.post {
                result.onSuccess {
                    applyResult(action, it)
                    if (action is OpenAppEvent) openApp(action.destination, memberPlanId, memberActivityConfirmation)
                    if (action is OpenPanel && action.panel == PanelType.AiReply) requestAiReplyFromClipboard()
                    onResult?.invoke()
                }
                    .onFailure {
                        Log.e("ImeEngine", "action failed: $action", it)
                        uiState = uiState.copy(errorMessage = it.message)
                    }
            }
        }
    }

    /** On the engine thread: opens the handwriting recognizer once the keyboard is in handwriting mode. */
    fun prepareSession() {
        if (engine.state.keyboardMode == InputMethod.Handwriting && engine.handwritingRecognizer == null) {
            engine.appContext?.let { engine.handwritingRecognizer = HandwritingSdk.create(it) }
        }
    }

    fun applyResult(action: ChoiceAction, result: ImeEngineResult) {
        uiState = result.state
        onHandwritingResult(action, result)
        if (applyToAiReplyInput(result)) return
        val editor = currentInputConnection?.let(::EditorRef) ?: return
        if (result.commitText.isNotEmpty()) {
            // An opening bracket typed from the symbol keys wraps the selected text.
            val source = (action as? CommitTextEvent)?.source ?: KeyType.OTHER
            val wrapSelection = settingsRepository.settings.value.symbolPairInputEnabled
            PunctuationUtils.commitWrappedSelection(result.commitText, source, wrapSelection, editor)
            // Typing broadcast speaks each committed text, but never private input.
            if (settingsRepository.settings.value.imeFeedbackEnabled && !imeSuppressed) {
                speechController.request(SpeechIntent(FeedbackType.IME_FEEDBACK, result.commitText), null)
            }
        }
        when (result.command) {
            ImeCommand.None -> Unit
            ImeCommand.NewLine -> {
                val actionId = actionLabelState.value.actionId
                if (actionId != null) editor.inputConnection.performEditorAction(actionId) else commitText("\n")
            }
            ImeCommand.DeleteBeforeCursor -> deleteBeforeCursor(editor)
            ImeCommand.DeleteBeforeCursorAndRefreshPredictions -> {
                deleteBeforeCursor(editor)
                val before = editor.inputConnection.getTextBeforeCursor(64, 0)?.toString().orEmpty()
                handleCommand(RefreshPredictionsAfterDelete(before), null)
            }
        }
    }

    /**
     * A recognition's candidates are committed, the first one, once the pen has rested for the handwriting
     * pause (ComposeImeHandler 5); a committed character's timing adapts the pause (ComposeImeHandler 7).
     */
    fun onHandwritingResult(action: ChoiceAction, result: ImeEngineResult) {
        val state = result.state
        val now = SystemClock.uptimeMillis()
        if (action is SelectCandidate && action.source == KeyType.HANDWRITING && result.commitText.isNotEmpty()) {
            jobTracker.pendingJob?.cancel()
            ComposeImeHandler(this, 7)(jobTracker.takeSample(action.automatic, now))
        }
        val sequence = state.handwritingCandidateVersion
        if (action !is HandwritingRecognizeRequest || sequence == null || state.candidates.isEmpty()) return
        jobTracker.pendingJob?.cancel()
        jobTracker.candidatesShown(sequence, now)
        jobTracker.pendingJob = lifecycleScope.launch {
            delay(handwritingPauseMillis())
            ComposeImeHandler(this@ComposeImeService, 5)(sequence)
        }
    }

    /** Which request a reply belongs to: the account, the editor session and the reply request. */
    internal fun replyRequestIdentity(): AiReplyRequestIdentity {
        val session = sessionStorage.getSession()
        return AiReplyRequestIdentity(session.userUid, session.loginType, inputGeneration, aiReplyGenerationKey)
    }

    /**
     * The request is current while the keyboard's input and reply request are the same and so is the account; a
     * request made before any session also stays current once the loader's own sign-in gives one.
     */
    @JvmName("isSessionCurrent")
    internal fun isSessionCurrent(request: AiReplyRequestIdentity): Boolean {
        val current = replyRequestIdentity()
        return current == request ||
            request.loginType == AccountType.NONE && current.copy(userUid = request.userUid, loginType = AccountType.NONE) == request
    }

    /** The AI reply panel opens on the last copied text and loads the reply styles (ReplyService's personas). */
    fun requestAiReplyFromClipboard() {
        aiReplyState.value = KeyboardAiReplyState(query = clipboardState.history.firstOrNull().orEmpty())
        val identity = replyRequestIdentity()
        lifecycleScope.launch { ServiceDataLoader(this@ComposeImeService, identity).load() }
    }

    /** Writes a reply to the panel's text in the chosen style (GenerateReplyTask, behind the trial and membership). */
    fun startAiReply(persona: ReplyPersona) {
        val state = aiReplyState.value
        if (!state.canSubmit) return
        aiReplyGenerationKey += 1
        aiReplyJob?.cancel()
        aiReplyState.value = state.copy(selectedPersonaCode = persona.tagCode, loading = true, error = null)
        val identity = replyRequestIdentity()
        aiReplyJob = lifecycleScope.launch { GenerateReplyTask(this@ComposeImeService, identity, state.query, persona.tagCode).run() }
    }

    /** The panel's text (the written reply, or the typed text) is typed into the editor and the panel closes. */
    fun sendAiReply() {
        val state = aiReplyState.value
        if (!state.canSubmit) return
        handleCommand(CommitTextEvent(state.query, KeyType.OTHER), null)
        handleCommand(OpenPanel(PanelType.None), null)
    }

    /** The text to answer is typed with the keys (the input bar over them) until it is confirmed. */
    fun startAiReplyInput() {
        if (!aiReplyState.value.loading) aiReplyState.value = aiReplyState.value.copy(editing = true, error = null)
    }

    fun confirmAiReplyInput() {
        aiReplyState.value = aiReplyState.value.copy(editing = false)
    }

    fun clearAiReply() {
        aiReplyGenerationKey += 1
        aiReplyJob?.cancel()
        aiReplyState.value = aiReplyState.value.copy(query = "", isGenerated = false, loading = false, error = null)
    }

    /** While the text to answer is typed, committed text and deletes act on it instead of the editor; Enter confirms it. */
    fun applyToAiReplyInput(result: ImeEngineResult): Boolean {
        val state = aiReplyState.value
        if (uiState.toolbarPanel != PanelType.AiReply || !state.editing) return false
        var input = AiReplyInputState(query = state.query + result.commitText, isGenerated = state.isGenerated)
        when (result.command) {
            ImeCommand.DeleteBeforeCursor, ImeCommand.DeleteBeforeCursorAndRefreshPredictions -> input = input.removeLastCharacter()
            ImeCommand.NewLine -> confirmAiReplyInput()
            ImeCommand.None -> Unit
        }
        aiReplyState.value = aiReplyState.value.copy(query = input.query, isGenerated = input.isGenerated)
        return true
    }

    /** Opens an app page: the app's main activity, told the destination and that the keyboard sent it. */
    fun openApp(destination: SidebarKind, memberPlanId: String? = null, memberActivityConfirmation: String? = null) {
        startActivity(mainActivityIntent().putExtra("open_ime_destination", destination.name).putExtra("member_plan_id", memberPlanId)
            .putExtra("member_activity_confirmation", memberActivityConfirmation))
    }

    /** Deletes the selection, or else the character (a whole surrogate pair) before the cursor. */
    fun deleteBeforeCursor(editor: EditorRef) {
        val connection = editor.inputConnection
        if (!connection.getSelectedText(0).isNullOrEmpty()) {
            connection.commitText("", 1)
            return
        }
        val before = connection.getTextBeforeCursor(2, 0)?.toString().orEmpty()
        val length = if (before.length == 2 && Character.isSurrogatePair(before[0], before[1])) 2 else 1
        connection.deleteSurroundingText(length, 0)
    }

    fun commitText(text: String): Boolean = currentInputConnection?.let { PunctuationUtils.commitText2(EditorRef(it), text) } ?: false

    /**
     * The voice key: without the microphone permission it asks for it; else a session is authorized
     * and started (AdState) with the vendor the server's configuration picks, and its settled
     * sentences are typed into the editor. While a session listens, the key ends the recording, so
     * that its last sentence settles.
     */
    fun handleVoiceToggle() {
        if (voiceSessionGate.current != null) {
            stopVoiceIfNeeded()
            return
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != 0) {
            ImeServiceDispatcher(this, 0)()
            return
        }
        val app = application as? ValmetiaNewApplication ?: return
        val sessionId = SystemClock.elapsedRealtimeNanos()
        voiceSessionGate.acquire(sessionId)
        voiceSessionId = sessionId
        updateVoiceOverlay(VoiceOverlayState("正在聆听…"))
        voiceSessionJob = lifecycleScope.launch {
            // Nothing reaches the server before the privacy agreement.
            if (app.privacyRuntimeAllowed()) runCatching { authRepository.ensureSession() }
            AdState(this@ComposeImeService, app, sessionId, authRepository.sessionState.value, ComposableLabel.ChineseMode2).run()
        }
    }

    /** Ends the listening session's recording; its engine then settles the last sentence and ends the session. */
    fun stopVoiceIfNeeded() {
        val coordinator = VoiceSessionManager.session
        when (val active = coordinator?.let { synchronized(it.lock) { it.activeSlot } }) {
            is ActiveSession -> coordinator.stopSession(active)
            is PendingSlot -> synchronized(coordinator.lock) { active.stopRequested = true }
            // Released while the session is still being authorized (no engine yet, no read-aloud hold): it does not start.
            else -> voiceSessionGate.current?.takeIf { synchronized(engineResourceLock) { engineResource == null } }
                ?.let { if (voiceSessionGate.release(it)) endVoiceSession() }
        }
    }

    /** The hold's cancel (released away from the key): the recording ends as on a release, but nothing it heard is typed. */
    fun cancelVoiceIfNeeded() {
        val sessionId = voiceSessionGate.current ?: return
        stopVoiceIfNeeded()
        if (voiceSessionGate.release(sessionId)) endVoiceSession()
    }

    /** An event of voice session [sessionId], on the main thread: settled text is typed; the end or an error closes the session. */
    internal fun onVoiceEvent(sessionId: Long, event: MembershipQuery) {
        if (!voiceSessionGate.isCurrent(sessionId)) return
        when (event) {
            is PartialResult -> updateVoiceOverlay(VoiceOverlayState(event.text))
            is StableSegment -> commitText(event.text)
            is VolumeChangedEvent -> setVoiceLevel(event.level)
            is SessionEndEvent, is ErrorResult -> {
                voiceSessionGate.release(sessionId)
                endVoiceSession()
                if (event is ErrorResult) showVoiceError(getString(R.string.voice_input_provider_unavailable))
            }
        }
    }

    /** Clears what a voice session held: the level, the overlay and the read-aloud's suspension. */
    private fun endVoiceSession() {
        val resource = synchronized(engineResourceLock) { engineResource.also { engineResource = null } }
        runCatching { resource?.close() }
        activeVoiceSession = null
        activeVoiceRequest = null
        setVoiceLevel(0f)
        updateVoiceOverlay(VoiceOverlayState())
    }

    fun setVoiceLevel(level: Float) {
        voiceProgressState.floatValue = level
    }

    fun updateVoiceOverlay(state: VoiceOverlayState) {
        voiceStatus.value = state.text
    }

    /** Shows [message] for voice session [sessionId] if it is still the one that may act, and ends it. */
    fun showVoiceError(sessionId: Long, message: String) {
        if (!voiceSessionGate.release(sessionId)) return
        endVoiceSession()
        showVoiceError(message)
    }

    /** The broadcast key: reads the editor's whole text aloud (or, when the editor gives no full text, the text around the cursor). */
    fun readEditorAloud() {
        val text = (ImeQueryCallback(this, 6)() as? EditorTextContent)?.text ?: return
        speechController.request(SpeechIntent(FeedbackType.MANUAL_READING, text), null)
    }

    fun showVoiceError(message: String) {
        voiceStatus.value = null
        uiState = uiState.copy(errorMessage = message)
    }

    companion object {
        /** The outcome of a voice session's start: one that did not start ends the session with its message. */
        @JvmStatic
        fun reportVoiceResult(service: ComposeImeService, sessionId: Long, result: AudioState) {
            if (result == StartedResult) return
            val message = (result as? FailedResult)?.message ?: (result as? UnavailableResult)?.message
            service.mainHandler.post { service.showVoiceError(sessionId, message ?: service.getString(R.string.voice_input_provider_unavailable)) }
        }
    }
}

/** The height (dp) the input view takes while the voice-language dialog shows. */
private const val VOICE_LANGUAGE_DIALOG_HEIGHT = 520f
