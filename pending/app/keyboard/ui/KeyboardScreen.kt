/*
 * Builds the keyboard's top-level screen: it derives skin, text style, layout kind, placeholder,
 * toolbar entries and overlay flags from ImeUiState and KeyboardRuntimeConfig, then hands them all
 * to KeyboardScreenContent. Several pieces of UI state are remembered per sessionId, so a new
 * session starts them fresh, while pageIndex and swipeState are not keyed and survive session
 * changes. Side effects report the visual assets and the scrim alpha back to the host after each
 * recomposition. Dialogs reach the screen in two ways: an external dialogRequest is copied into
 * dialogState, and descendants can set it through the showDialog lambda exposed via
 * LocalDialogPresenter.
 */
package app.keyboard.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalView
import app.dispatch.ImeUiState
import app.dispatch.InputMode2
import app.dispatch.PanelType
import app.toolbar.ToolbarItem
import app.ui.KeyboardLayoutKind
import app.ui2.AppMessageDialogRequest
import app.ui2.LocalDialogPresenter
import app.keyboard.ui.KeyboardInputModes
import app.keyboard.ui.KeyboardVoiceInputState
import app.voice.VoiceInputController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Top-level keyboard screen. Reads the IME state and wires the skin, voice,
 * dialog, and content callbacks together.
 */
@Composable
fun KeyboardScreen(
    state: ImeUiState,
    onAction: (KeyboardAction) -> Unit,
    onKeyEvent: (KeyEvent) -> Unit,
    editorHint: String,
    onHideKeyboard: () -> Unit,
    modifier: Modifier = Modifier,
    dialogRequest: AppMessageDialogRequest?,
    config: KeyboardRuntimeConfig,
    onOpenSettings: () -> Unit,
    callbacks: KeyboardRuntimeCallbacks,
    onKeyboardHeightMeasured: (Int) -> Unit,
    onScrimAlphaChange: (Float) -> Unit,
    voiceInput: KeyboardVoiceInputState,
    voiceController: VoiceInputController,
    layoutSpec: KeyboardLayoutSpec,
    onSkinVisualAssetsChange: (SkinVisualAssets) -> Unit,
    sessionId: Long,
    onInsetsChange: (Int) -> Unit,
) {
    SideEffect { }

    val theme = config.theme
    val skin = config.skin
    val mode = state.mode
    val panel = state.panel

    // The skin variant that applies to the current mode and panel.
    val effectiveSkin = remember(skin, mode, panel) {
        // With no skin configured, effectiveSkin is null, so every skin-derived value below
        // (typography, key text scale and offset, background) falls back to null or its default.
        if (skin != null) resolveEffectiveSkin(skin, mode, panel) else null
    }
    val visualAssets = rememberSkinVisualAssets(skin, effectiveSkin)

    // Persists the skin plan once the keyboard has been drawn with it.
    val persistencePlan = visualAssets.persistencePlan
    // Without a persistence plan no draw hook is attached, so nothing is persisted.
    val skinPlanModifier = if (persistencePlan == null) {
        Modifier
    } else {
        val view = LocalView.current
        val scope = rememberCoroutineScope()
        // Both flags are keyed to the plan, so a new plan gets fresh flags; active is cleared when
        // the plan changes or the screen leaves composition, and both flags go to
        // persistSkinPlanOnce after every draw pass.
        val active = remember(persistencePlan) { AtomicBoolean(true) }
        val persisted = remember(persistencePlan) { AtomicBoolean() }
        DisposableEffect(persistencePlan) {
            onDispose { active.set(false) }
        }
        Modifier.drawWithContent {
            // Drawing the content first means the persist call always follows a completed draw of
            // the keyboard.
            drawContent()
            persistSkinPlanOnce(persisted, view, active, scope, persistencePlan)
        }
    }

    // SideEffect runs after every successful recomposition, so the host always holds the assets
    // used in the latest frame.
    SideEffect { onSkinVisualAssetsChange(visualAssets) }

    // Toolbar entries whose feature is switched off are left out; emoji is never shown here.
    val toolbarItems = config.toolbarItems.filter { item ->
        when (item.id) {
            "ai_chat" -> config.aiChatEnabled
            "voice_settings" -> config.voiceSettingsEnabled
            "emoji" -> false
            else -> true
        }
    }

    val sideColumnsEnabled = config.sideColumnsEnabled
    val sideColumns = config.sideColumns
    // Looks up the symbol lists for two named side columns from config.sideColumns, passing the
    // enabled flag along.
    val pinyinSideSymbols = sideColumnSymbols("\u62fc\u97f3\u4fa7\u8fb9", sideColumns, sideColumnsEnabled)
    val numberSideSymbols = sideColumnSymbols("\u6570\u5b57\u4fa7\u8fb9", sideColumns, sideColumnsEnabled)

    // The placeholder is only shown while nothing is being typed and no panel is open.
    val placeholderSource = config.placeholderText
    // isBlank treats a whitespace-only placeholder as absent.
    val placeholder = if (placeholderSource != null && !placeholderSource.isBlank() && panel == PanelType.None &&
        state.composingText.isEmpty() && state.candidates.isEmpty()
    ) {
        placeholderSource
    } else {
        null
    }

    // Keyed to sessionId so each session gets its own popup state.
    val popupState = remember(sessionId) { KeyPopupState() }

    val boldKeys = config.boldKeyText
    val keyTextScale = config.keyTextScale
    val keyShadow = config.keyShadow
    val keyOpacity = config.keyOpacity
    val keyBorderAlpha = config.keyBorderAlpha
    val keyCornerRadius = config.keyCornerRadius
    // Recomputed only when one of these inputs changes. Settings are clamped, e.g. keyTextScale
    // 200 becomes 170 and keyOpacity -5 becomes 0. Without skin typography the weight follows
    // boldKeys: true gives 700, false gives 400; italic defaults to false and letter spacing to
    // 0f.
    val keyTextStyle = remember(
        boldKeys, keyTextScale, keyShadow, keyOpacity, keyBorderAlpha, keyCornerRadius, effectiveSkin, visualAssets,
    ) {
        val typography = effectiveSkin?.spec?.typography
        val fonts = visualAssets.fonts
        KeyTextStyle(
            boldKeys,
            keyTextScale.coerceIn(70, 170),
            keyShadow,
            keyOpacity.coerceIn(0, 100),
            keyBorderAlpha.coerceIn(0, 100),
            effectiveSkin?.spec?.keyText?.sizeScale,
            effectiveSkin?.spec?.keyText?.offsetY,
            keyCornerRadius.coerceIn(0, 60),
            effectiveSkin,
            fonts?.family,
            fonts?.fallback,
            typography?.weight ?: if (boldKeys) 700 else 400,
            typography?.italic == true,
            typography?.letterSpacing ?: 0f,
            visualAssets.keyIcons,
            visualAssets.keyBackgrounds,
            visualAssets.pressedKeyBackgrounds,
            visualAssets.keyLabelImages,
            visualAssets.keyColors,
        )
    }

    // An open voice panel overrides the layout that the input mode would otherwise pick.
    val layoutKind = if (state.panel == PanelType.Voice) KeyboardLayoutKind.Voice else layoutKindFor(state.mode)

    // Resets to collapsed whenever the mode, session or panel changes.
    var candidatePanelExpanded by remember(state.mode, sessionId, state.panel) { mutableStateOf(false) }
    // At session start the previous mode passed in is Pinyin26; the effect further down recomputes
    // both values from the current mode and their last values.
    val letterMode = remember(sessionId) { mutableStateOf(initialLetterMode(state.mode, InputMode2.Pinyin26)) }
    val returnMode = remember(sessionId) { mutableStateOf(initialReturnMode(state.mode, InputMode2.Pinyin26)) }
    val dialogState = remember(sessionId) { mutableStateOf<AppMessageDialogRequest?>(null) }
    val voicePanelOpen = remember(sessionId) { mutableStateOf(false) }
    // Not keyed, so the page and swipe state persist across sessions while this composable stays
    // in composition.
    val pageIndex = remember { mutableStateOf(0) }
    val swipeState = remember { mutableStateOf(SwipeState()) }

    // True only when the candidates are expanded and the bar's action for this state is
    // ToggleCandidates.
    val candidatesToggled =
        state.candidatesExpanded && candidateBarAction(state) == CandidateBarAction.ToggleCandidates

    val handwritingFullscreenEnabled = config.handwritingFullscreen
    val handwritingFullscreen = handwritingFullscreenEnabled && state.mode == InputMode2.Handwriting &&
        state.panel == PanelType.None
    // The handwriting overlay needs fullscreen handwriting with no panel open and neither form of
    // candidate expansion active.
    val handwritingOverlay = handwritingFullscreen && !candidatesToggled && !candidatePanelExpanded

    val background = effectiveSkin?.spec?.layout?.background
    val hasBackgroundImage = background?.image != null

    val onInputModeSelected = callbacks.onInputModeSelected
    val inputModes: KeyboardInputModes = config.inputModes
    val onModeSwitch: (InputMode2) -> Unit = { target ->
        switchInputMode(target, onInputModeSelected, inputModes, onKeyEvent, onAction)
    }

    val voiceSettingsShortcut = config.voiceSettingsShortcut
    val onToolbarAction: (ToolbarItem) -> Unit = { item ->
        handleToolbarItem(item, voiceSettingsShortcut, inputModes, onKeyEvent, callbacks, onAction)
    }

    // Dims the host behind the keyboard while an overlay is shown.
    val scrimAlpha = if (voicePanelOpen.value) {
        // The voice panel takes precedence: with the voice panel open and a dialog showing, alpha
        // is 0.5, not 0.32.
        0.5f
    } else if (handwritingOverlay || dialogState.value != null) {
        0.32f
    } else {
        0f
    }

    val lastDialog = remember(sessionId) { mutableStateOf<AppMessageDialogRequest?>(null) }

    SideEffect { onScrimAlphaChange(scrimAlpha) }

    // Copies each non-null dialog into lastDialog, so lastDialog still holds the previous request
    // after dialogState is cleared to null.
    LaunchedEffect(dialogState.value) {
        val shown = dialogState.value
        if (shown != null) lastDialog.value = shown
    }

    // Remembered per session so the same lambda instance is provided to descendants across
    // recompositions.
    val showDialog = remember(sessionId) {
        { request: AppMessageDialogRequest? -> dialogState.value = request }
    }

    // A null dialogRequest does not clear dialogState; only a showDialog(null) call or a new
    // session does.
    LaunchedEffect(sessionId, dialogRequest) {
        if (dialogRequest != null) dialogState.value = dialogRequest
    }

    // Reruns on mode change, deriving each value from the new mode and the value it currently
    // holds.
    LaunchedEffect(sessionId, state.mode) {
        letterMode.value = initialLetterMode(state.mode, letterMode.value)
        returnMode.value = initialReturnMode(state.mode, returnMode.value)
    }

    // Any change of mode, panel or candidate expansion dismisses an open key popup.
    LaunchedEffect(state.mode, state.panel, candidatePanelExpanded) {
        popupState.dismiss()
    }

    val voiceEnabled = config.voiceSettingsEnabled
    // If voice is switched off while the voice panel is showing, both the local flag and the host
    // panel are closed.
    LaunchedEffect(voiceEnabled, state.panel) {
        if (!voiceEnabled && state.panel == PanelType.Voice) {
            voicePanelOpen.value = false
            onAction(KeyboardAction.ClosePanel)
        }
    }

    // Rebuilt on each recomposition so the panels always see the current state and callbacks;
    // KeyboardScreenContent decides where to place it.
    val panelContent: @Composable () -> Unit = {
        KeyboardPanels(
            state = state,
            config = config,
            callbacks = callbacks,
            onAction = onAction,
            theme = theme,
            effectiveSkin = effectiveSkin,
            visualAssets = visualAssets,
            keyTextStyle = keyTextStyle,
            onOpenSettings = onOpenSettings,
            voicePanelOpen = voicePanelOpen,
            onToolbarAction = onToolbarAction,
            toolbarItems = toolbarItems,
            voiceEnabled = voiceEnabled,
            inputModes = inputModes,
            showDialog = showDialog,
        )
    }

    // Descendants read the dialog presenter and the key feedback setting from these locals rather
    // than from parameters.
    CompositionLocalProvider(
        LocalDialogPresenter provides showDialog,
        LocalKeyFeedback provides config.keyFeedback,
    ) {
        // The expansion callback writes straight back into candidatePanelExpanded, which reruns
        // the popup-dismiss effect above.
        KeyboardScreenContent(
            config = config,
            callbacks = callbacks,
            state = state,
            effectiveSkin = effectiveSkin,
            modifier = modifier,
            skinPlanModifier = skinPlanModifier,
            keyTextStyle = keyTextStyle,
            placeholder = placeholder,
            popupState = popupState,
            handwritingFullscreenEnabled = handwritingFullscreenEnabled,
            handwritingFullscreen = handwritingFullscreen,
            handwritingOverlay = handwritingOverlay,
            candidatesToggled = candidatesToggled,
            theme = theme,
            onAction = onAction,
            voiceInput = voiceInput,
            voiceController = voiceController,
            layoutSpec = layoutSpec,
            onKeyboardHeightMeasured = onKeyboardHeightMeasured,
            voicePanelOpen = voicePanelOpen,
            pageIndex = pageIndex,
            candidatePanelExpanded = candidatePanelExpanded,
            onCandidatePanelExpandedChange = { candidatePanelExpanded = it },
            hasBackgroundImage = hasBackgroundImage,
            background = background,
            visualAssets = visualAssets,
            onOpenSettings = onOpenSettings,
            inputModes = inputModes,
            onModeSwitch = onModeSwitch,
            voiceEnabled = voiceEnabled,
            voiceSettingsShortcut = voiceSettingsShortcut,
            onInsetsChange = onInsetsChange,
            onHideKeyboard = onHideKeyboard,
            panelContent = panelContent,
            dialogRequest = dialogRequest,
            dialogState = dialogState,
            lastDialog = lastDialog,
            layoutKind = layoutKind,
            editorHint = editorHint,
            letterMode = letterMode,
            returnMode = returnMode,
            pinyinSideSymbols = pinyinSideSymbols,
            numberSideSymbols = numberSideSymbols,
            sideColumnsEnabled = sideColumnsEnabled,
            swipeState = swipeState,
        )
    }
}
