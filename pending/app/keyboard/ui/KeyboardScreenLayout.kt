/*
 * Measures how much room the keyboard screen has and passes the resulting candidate layout down to
 * the content. It takes the enclosing box's maximum height and subtracts the bottom navigation-bar
 * inset. That height, the box width, the keyboard and key heights and an edge inset are fed to
 * computeCandidateLayout. The result decides whether the meta candidate row appears. It is also
 * provided through LocalFontScale, with the pointer coordinator under LocalKeyboardTapGesture,
 * before KeyboardScreenContent receives nearly every parameter unchanged.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.keyboard.action.ActionPopupConfig
import app.keyboard.ui.KeyboardRuntimeCallbacks
import app.keyboard.candidate.CandidatePanelState
import app.dispatch.InputMethod
import app.dispatch.ImeUiState
import app.keyboard.layout.KeyboardLayoutSpec
import app.keyboard.prefs.InputPreferences
import app.keyboard.state.KeyboardActions
import app.keyboard.state.KeyboardState
import app.keyboard.theme.KeyboardTheme

/**
 * The maxWidth, maxHeight and constraints used below come from the enclosing BoxWithConstraints,
 * so this must be called inside one.
 */
@Composable
internal fun BoxWithConstraintsScope.KeyboardScreenLayout(
    settings: KeyboardRuntimeConfig,
    inputMode: ImeUiState,
    themeConfig: KeyVisuals,
    maxHeightDp: Int,
    keyHeightPx: Int,
    hint: String?,
    style: PointerCoordinator,
    isLandscapeLayout: Boolean,
    isDark: Boolean,
    layoutSpec: KeyboardLayoutSpec,
    rowIndex: Int,
    columnIndex: Int,
    onKeyClick: (Any?) -> Unit,
    keyboardState: KeyboardState,
    keyboardActions: KeyboardActions,
    callbacks: DragListeners,
    onDismiss: (Any?) -> Unit,
    isVisibleState: MutableState<Any?>,
    isPopupVisibleState: MutableState<Any?>,
    focusTarget: MutableState<Any?>,
    isFloating: Boolean,
    hasHaptics: Boolean,
    runtimeCallbacks: KeyboardRuntimeCallbacks,
    actionHandler: ActionHandler,
    voiceInputState: KeyboardVoiceInputState,
    onLongPress: () -> Unit,
    candidateBarState: CandidateBarState,
    isSearchMode: Boolean,
    showClipboardSuggestions: Boolean,
    showEmojiPanel: Boolean,
    preferences: InputPreferences,
    onSwipe: () -> Unit,
    onTextChange: (Any?) -> Unit,
    onReset: () -> Unit,
    repeatCount: Int,
    delayMillis: Long,
    onIndexed: (Any?, Any?) -> Unit,
    onFocus: (Any?) -> Unit,
    autoPopupEnabled: Boolean,
    onItemSelect: (Any?) -> Unit,
    onRelease: () -> Unit,
    emojiPanelContent: ComposableLambda,
    candidatePanelState: CandidatePanelState,
    popupModeState: MutableState<Any?>,
    keyboardTheme: KeyboardTheme,
    thirdRowControlsEnabled: Boolean,
    actionPopupConfig: ActionPopupConfig,
    restoreWordEnabled: Boolean,
    showNextSuggestions: Boolean,
    activePopupSingleTapLabel: String,
    activePopupGridSpanCount: Int,
    onClipboardSuggestionSelected: () -> Unit,
    onClipboardSuggestionExitedRecommendation: () -> Unit,
    onCandidatePanelExpandedHeightRequest: () -> Unit,
    onCandidatePanelReset: (Any?) -> Unit,
    isContextReplyModeEnabled: Boolean,
    isContextReplyModeActive: MutableState<Any?>,
    replyTimestamp: Long,
    history: List<Any?>,
    isAiReplyModeTextSelected: Boolean,
    items: List<Any?>,
    candidates: List<Any?>,
    aiReplyCandidateState: MutableState<Any?>,
    aiReplyInsertState: MutableState<Any?>,
    replyTag: String,
    replyPopupCaretBounds: List<Any?>,
    onSelect: (Any?) -> Unit,
    reselectState: MutableState<Any?>,
) {
    // SideEffect runs the callback after each composition of this call is applied, not while
    // composing, so it is skipped when a composition is abandoned.
    SideEffect { onKeyboardScreenLayoutApplied() }

    val density = LocalDensity.current
    // Height taken by the navigation bar at the bottom of the screen.
    val reservedBottomHeight = with(density) {
        // getBottom returns pixels; converting with the current density lets the value be
        // subtracted from the Dp maxHeight.
        WindowInsets.navigationBars.getBottom(density).toDp()
    }
    // Example: a 400dp box above a 48dp navigation bar leaves 352dp. That figure feeds both the
    // candidate layout and the meta row's fit check.
    val contentMaxHeightForLayout = maxHeight - reservedBottomHeight
    // Read once per composition. It goes into the layout calculation and, when true, also hides
    // the meta candidate row.
    val isAiReplyCandidatePluginActive = settings.aiReplyState.isCandidatePluginActive

    // A non-null custom inset wins. Otherwise the horizontal margin is divided by 25, so a margin
    // of 50 gives a 2dp edge inset.
    val edgeInsetDp = (themeConfig.customHorizontalInsetDp ?: themeConfig.horizontalMargin / 25f).dp
    // isPinyin is true for any of three modes, Pinyin26, English or Symbols, and false for every
    // other mode.
    val contentLayout = computeCandidateLayout(
        maxWidth = maxWidth,
        maxHeight = contentMaxHeightForLayout,
        density = density,
        keyboardHeightDp = maxHeightDp,
        keyHeightPx = keyHeightPx,
        isPinyin = inputMode.keyboardMode in setOf(InputMethod.Pinyin26, InputMethod.English, InputMethod.Symbols),
        keyboardEdgeInsetDp = edgeInsetDp,
        isAiReplyCandidatePluginActive = isAiReplyCandidatePluginActive,
    )
    // The meta candidate row needs an operation bar and has to fit into the available height.
    val showMetaCandidateRow = if (hint != null && !isAiReplyCandidatePluginActive) {
        // The row's top inset is the clipboard suggestion height plus the meta candidate height,
        // both taken from the computed layout.
        val metaContentTopInset = contentLayout.clipboardSuggestionHeight + contentLayout.metaCandidateHeight
        // Both conditions must hold: the operation bar has a positive height, and clampPaddingDp,
        // given zero bottom padding and the navigation-adjusted content height, returns at least
        // the inset it was passed.
        contentLayout.operationBarHeight > 0.dp &&
            metaContentTopInset <= clampPaddingDp(
                topPadding = metaContentTopInset,
                contentHeight = contentMaxHeightForLayout,
                availableBottomPadding = 0.dp,
            )
    } else {
        // A null hint or an active AI reply candidate plugin always hides the meta row, whatever
        // the layout heights are.
        false
    }

    // The panel host gets the full box height, not the navigation-adjusted height used for the
    // candidate layout above.
    val panelHostMaxHeight = maxHeight
    // constraints.maxWidth is in pixels, unlike the Dp maxWidth used for the layout, and is passed
    // on as keyboardWidthPx.
    val mainKeyboardWidthPx = constraints.maxWidth.toFloat()

    // Descendants can read the computed layout and the pointer coordinator from these locals
    // without explicit parameters, though both are also passed explicitly below as layout and
    // style.
    CompositionLocalProvider(
        LocalFontScale provides contentLayout,
        LocalKeyboardTapGesture provides style
    ) {
        // Parameters pass through unchanged except hint, renamed resetKeyboardHint, and the values
        // computed here: showMetaCandidateRow, layout, panelHostMaxHeight and keyboardWidthPx.
        KeyboardScreenContent(
            isLandscapeLayout = isLandscapeLayout,
            inputMode = inputMode,
            isDark = isDark,
            layoutSpec = layoutSpec,
            rowIndex = rowIndex,
            columnIndex = columnIndex,
            onKeyClick = onKeyClick,
            keyboardState = keyboardState,
            keyboardActions = keyboardActions,
            callbacks = callbacks,
            onDismiss = onDismiss,
            isVisibleState = isVisibleState,
            isPopupVisibleState = isPopupVisibleState,
            focusTarget = focusTarget,
            showMetaCandidateRow = showMetaCandidateRow,
            isFloating = isFloating,
            settings = settings,
            layout = contentLayout,
            panelHostMaxHeight = panelHostMaxHeight,
            hasHaptics = hasHaptics,
            runtimeCallbacks = runtimeCallbacks,
            actionHandler = actionHandler,
            style = style,
            voiceInputState = voiceInputState,
            themeConfig = themeConfig,
            onLongPress = onLongPress,
            candidateBarState = candidateBarState,
            isSearchMode = isSearchMode,
            showClipboardSuggestions = showClipboardSuggestions,
            showEmojiPanel = showEmojiPanel,
            preferences = preferences,
            onSwipe = onSwipe,
            onTextChange = onTextChange,
            onReset = onReset,
            resetKeyboardHint = hint,
            repeatCount = repeatCount,
            delayMillis = delayMillis,
            onIndexed = onIndexed,
            onFocus = onFocus,
            autoPopupEnabled = autoPopupEnabled,
            onItemSelect = onItemSelect,
            onRelease = onRelease,
            emojiPanelContent = emojiPanelContent,
            candidatePanelState = candidatePanelState,
            popupModeState = popupModeState,
            keyboardTheme = keyboardTheme,
            thirdRowControlsEnabled = thirdRowControlsEnabled,
            actionPopupConfig = actionPopupConfig,
            restoreWordEnabled = restoreWordEnabled,
            showNextSuggestions = showNextSuggestions,
            activePopupSingleTapLabel = activePopupSingleTapLabel,
            activePopupGridSpanCount = activePopupGridSpanCount,
            keyboardWidthPx = mainKeyboardWidthPx,
            onClipboardSuggestionSelected = onClipboardSuggestionSelected,
            onClipboardSuggestionExitedRecommendation = onClipboardSuggestionExitedRecommendation,
            onCandidatePanelExpandedHeightRequest = onCandidatePanelExpandedHeightRequest,
            onCandidatePanelReset = onCandidatePanelReset,
            isContextReplyModeEnabled = isContextReplyModeEnabled,
            isContextReplyModeActive = isContextReplyModeActive,
            replyTimestamp = replyTimestamp,
            history = history,
            isAiReplyModeTextSelected = isAiReplyModeTextSelected,
            items = items,
            candidates = candidates,
            aiReplyCandidateState = aiReplyCandidateState,
            aiReplyInsertState = aiReplyInsertState,
            replyTag = replyTag,
            replyPopupCaretBounds = replyPopupCaretBounds,
            onSelect = onSelect,
            reselectState = reselectState,
        )
    }
}
