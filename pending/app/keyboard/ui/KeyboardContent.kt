/*
 * Builds the input method's keyboard window in Compose. It first works out the panel, keyboard,
 * key-area and skin-background heights from the metrics, notice, compact top row and navigation
 * bar inset. It then stacks, from top to bottom, a member banner or toolbar, a notice bar, the
 * candidate bar, a gap and the key area, with a spacer for the navigation bar inset underneath.
 * The key area shows one of three things: expanded candidates, mode-specific key rows, or the
 * caller's content. Most taps leave through onAction, and some go through direct callbacks. Shared
 * MutableState holders (candidatesExpanded, popupState, replyDraftState, symbolMode, previousMode)
 * are read during composition and written by click lambdas, so writing one of them triggers
 * recomposition.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import app.ime.action.KeyboardAction
import app.ime.engine.engineKeyOf
import app.ime.state.Candidate
import app.ime.state.CommitCandidateAction
import app.ime.state.DefaultEnterAction
import app.ime.state.ImeState
import app.ime.state.InputMode
import app.dispatch.PanelType
import app.keyboard.candidate.CandidateFilter
import app.keyboard.panel.ReplyDraft
import app.keyboard.phrase.PhraseRepository
import app.keyboard.phrase.PhraseSettings
import app.remote.ClientSession
import app.skin.SkinImageSource
import app.skin.SkinLayout
import app.ui.Dimens
import app.ui.KeyboardSkin

/**
 * Holds every input of one keyboard frame as a constructor property and draws it when invoked. A
 * new instance with new values is needed for plain values to change, while the MutableState
 * properties can be updated in place by the lambdas created in invoke(). The instance has no state
 * of its own beyond these properties.
 */
class KeyboardContent(
    private val imeState: ImeState,
    private val showNotice: Boolean,
    private val compactTopRow: Boolean,
    private val uiState: KeyboardUiState,
    private val metrics: KeyboardMetrics,
    private val maxHeight: Dp,
    private val fullSkinBackground: Boolean,
    private val skinImageSources: SkinImageSource?,
    private val skinVisualAssets: LoadedSkinVisualAssets,
    private val keyboardSkin: KeyboardSkin,
    private val pointerCoordinator: PointerCoordinator,
    private val popupHost: PopupHost,
    private val keyVisuals: KeyVisuals,
    private val onDismissPopup: () -> Unit,
    private val memberState: MemberState,
    private val wizardSaved: Boolean,
    private val weatherDataResolved: Boolean,
    private val isNoAdvertising: Boolean,
    private val session: ClientSession,
    private val onOpenSettings: () -> Unit,
    private val onToolbarItemClick: (String) -> Unit,
    private val onAutoStartGuideRead: () -> Unit,
    private val onAction: (KeyboardAction) -> Unit,
    private val noticeText: String?,
    private val candidateTextSize: Int,
    private val noticeId: Long,
    private val onNoticeHandled: (String, Long) -> Unit,
    private val onNoticeClosed: (String) -> Unit,
    private val pickDirectly: Boolean,
    private val candidatesExpanded: MutableState<Boolean>,
    private val onCandidatePicked: (Candidate) -> Unit,
    private val onCandidatesCollapsed: () -> Unit,
    private val suggestionHost: SuggestionHost,
    private val content: @Composable () -> Unit,
    private val replyDraft: ReplyDraft?,
    private val replyDraftState: MutableState<ReplyDraft?>,
    private val hardwareKeyboardConnected: Boolean,
    private val candidateFilter: CandidateFilter?,
    private val candidateGridMode: Boolean,
    private val hideHandwritingPad: Boolean,
    private val skinLayout: SkinLayout?,
    private val symbolsPanelEnabled: Boolean,
    private val emojiEnabled: Boolean,
    private val editorLabel: String,
    private val keyLayoutId: Int,
    private val keyScale: Float,
    private val onSwitchKeyboard: () -> Unit,
    private val onOpenClipboard: () -> Unit,
    private val onOpenEmoji: () -> Unit,
    private val onShiftLockChange: (Boolean) -> Unit,
    private val shiftLocked: Boolean,
    private val symbolMode: MutableState<InputMode>,
    private val highlightedKeyId: Long,
    private val recentSymbols: List<String>,
    private val recentEnabled: Boolean,
    private val handwritingResults: List<String>,
    private val phrasePage: Int,
    private val phrasePageCount: Int,
    private val phraseRepository: PhraseRepository,
    private val phraseSettings: PhraseSettings,
    private val emojis: List<String>,
    private val popupState: MutableState<LongPressPopup>,
    private val previousMode: MutableState<InputMode>,
) {
    // Must be called from a composable context, because it reads composition locals and uses
    // remember. Every height is computed before any layout is emitted, so all sections share one
    // consistent set of sizes.
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxWidth()) {
            val panel = imeState.panel
            val expansion = uiState.candidateExpansion
            // This is false when the expansion is disabled or has no items, because firstOrNull()
            // gives null and null == true is false. Only a large first item counts.
            val expandedSuggestion = expansion.enabled &&
                expansion.items.firstOrNull()?.isLarge() == true
            val showsKeys = showsKeyboard(panel)
            val gapHeight = metrics.gapHeight
            // When the panel hides the keys, the gap between the candidate bar and the keys is
            // taken out of the base height. For example, a 300dp total with an 8dp gap gives a
            // base of 292dp, but the base stays at 300dp while the keys are shown.
            val hiddenGap = if (showsKeys) 0.dp else gapHeight
            // This is declared as var because it is zeroed further down when the keys are hidden,
            // before being passed to resolveKeyboardHeight.
            var bottomPadding = metrics.totalHeight
            val baseHeight = bottomPadding - hiddenGap
            // The notice adds height only when the keys are shown, which matches where NoticeBar is
            // drawn.
            val noticeHeight = if (showNotice && showsKeys) metrics.noticeHeight else 0.dp
            // The saving from the compact row applies only to the None panel. Other panels keep
            // the full base height even when compactTopRow is set.
            val topRowReduction = if (compactTopRow && panel == PanelType.None) {
                metrics.topRowHeight - metrics.compactRowHeight
            } else {
                0.dp
            }
            // The member panel has a minimum height, scaled up further for a large first suggestion.
            val panelHeight = if (panel == PanelType.Member) {
                // The base is clamped to at least 383dp and 50dp is added on top. For example, a
                // 300dp base gives 50 + 383 = 433dp, and a 400dp base gives 450dp.
                var height = 50.dp + baseHeight.coerceAtLeast(383.dp)
                // The width grows with metrics.scale and is capped at 600 before it scales 463dp.
                // With scale 1, the width is 375, so the result is 375 / 375 * 463 = 463dp. With
                // scale 2, the width of 740 is capped to 600, giving 740.8dp.
                val contentWidth = metrics.scale * 365f + 10f
                val expandedHeight = (if (contentWidth > 600f) 600f else contentWidth) / 375f * 463.dp
                if (expandedSuggestion) {
                    // The height only grows here, never shrinks. For example, 433dp becomes 463dp
                    // at scale 1, while a 470dp height stays as it is.
                    height = height.coerceAtLeast(expandedHeight)
                }
                height
            } else {
                // For other panels, the notice height is added and the compact top row saving is
                // removed. For example, 260dp + 30dp - 10dp = 280dp. The top row term is zero
                // unless the panel is None.
                baseHeight + noticeHeight - topRowReduction
            }
            // The window inset arrives in pixels and is converted to dp with the current density,
            // so it can be combined with the other Dp values.
            val navigationBarHeight = with(LocalDensity.current) {
                WindowInsets.navigationBars.getBottom(this).toDp()
            }
            // The navigation bar is taken out of the window's maximum height, because it is drawn
            // as a separate spacer below the keyboard box.
            val availableHeight = maxHeight - navigationBarHeight
            if (!showsKeys) {
                // With the keys hidden, resolveKeyboardHeight receives zero instead of the metrics
                // total height.
                bottomPadding = 0.dp
            }
            // The result sizes the keyboard box. The panel column uses it directly whenever the
            // keys are hidden.
            val keyboardHeight = resolveKeyboardHeight(panelHeight, availableHeight, bottomPadding)
            var keysHeight = metrics.keysHeight
            if (compactTopRow) {
                // With a compact top row, the key area shrinks by the top-row minus compact-row
                // difference, read from the LocalKeyboardMetrics composition local. Unlike
                // topRowReduction, this applies to every panel.
                keysHeight -= LocalKeyboardMetrics.current.topRowHeight - LocalKeyboardMetrics.current.compactRowHeight
            }
            // When this is true, one full skin image is painted behind every section, and each
            // section's own background becomes transparent so that the image shows through.
            val transparentChrome = fullSkinBackground && showsKeys
            val backgroundImageHeight =
                (metrics.candidateBarHeight + gapHeight + keysHeight).coerceAtMost(keyboardHeight) + navigationBarHeight

            // The outer box includes the navigation bar height, so that the bottom-aligned skin
            // image can extend behind the inset spacer.
            Box(modifier = Modifier.fillMaxWidth().height(keyboardHeight + navigationBarHeight)) {
                val backgroundBitmap = skinVisualAssets.bitmap
                if (transparentChrome) {
                    // This is drawn first, so it sits beneath the column. requireNotNull throws
                    // IllegalArgumentException if fullSkinBackground is set while the keys are
                    // shown but no image sources were given.
                    SkinBackground(
                        requireNotNull(skinImageSources),
                        backgroundBitmap,
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(backgroundImageHeight),
                    )
                }
                // The column stacks the fixed-height keyboard box above the navigation bar spacer.
                Column {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(keyboardHeight),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        // The pointer handler is keyed on the coordinator, so its tracking
                        // coroutine restarts only when a different coordinator is passed. While
                        // the keys are shown, the column takes panelHeight, which can differ from
                        // the box's keyboardHeight. Otherwise it fills the box.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(if (showsKeys) panelHeight else keyboardHeight)
                                .pointerInput(pointerCoordinator) { pointerCoordinator.trackPointers(this) },
                        ) {
                            if (showsKeys) {
                                // A visible member banner takes the toolbar's place. The toolbar
                                // appears only when the banner is hidden and the metrics give it a
                                // positive height.
                                val memberBanner = uiState.memberBanner
                                if (memberBanner.visible) {
                                    MemberBanner(memberBanner, memberState)
                                } else if (metrics.toolbarHeight > 0.dp) {
                                    val showRenewal = if (uiState.membershipRequired) {
                                        // This passes the current wall-clock time in whole
                                        // seconds, and shows the renewal entry only when
                                        // membership is required and the session is not valid at
                                        // that moment.
                                        !session.isValid(System.currentTimeMillis() / 1000)
                                    } else {
                                        false
                                    }
                                    // The argument is ignored, and the lambda is rebuilt only when
                                    // onAutoStartGuideRead changes.
                                    val onRenewClick = remember(onAutoStartGuideRead) {
                                        { _: Any? -> onAutoStartGuideRead() }
                                    }
                                    // The lambda captures uiState at creation and is keyed on it,
                                    // so the hint action always carries the state from the latest
                                    // composition.
                                    val onHintClick = remember(onAction, uiState) {
                                        { onAction(KeyboardAction.ToolbarHintClick(uiState)) }
                                    }
                                    KeyboardToolbar(
                                        keyboardSkin,
                                        keyVisuals,
                                        imeState.toolbar,
                                        wizardSaved,
                                        weatherDataResolved,
                                        isNoAdvertising,
                                        showRenewal,
                                        onOpenSettings,
                                        onToolbarItemClick,
                                        onRenewClick,
                                        onHintClick,
                                    )
                                }

                                val text = noticeText
                                // The bar needs both the flag and a non-null text. Copying
                                // noticeText into a local lets the null check smart-cast it for
                                // the lambdas below.
                                if (showNotice && text != null) {
                                    // A click opens the notice and then reports it as handled,
                                    // with the same text and id.
                                    val onNoticeClick = remember(text, noticeId, onAction, onNoticeHandled) {
                                        {
                                            onAction(KeyboardAction.OpenNotice(text))
                                            onNoticeHandled(text, noticeId)
                                        }
                                    }
                                    val onNoticeClose = remember(onNoticeClosed, text) {
                                        { onNoticeClosed(text) }
                                    }
                                    // This reports the same text and id as the click path, so a
                                    // notice can be reported as handled both on display and on
                                    // click.
                                    val onNoticeShown = remember(onNoticeHandled, text, noticeId) {
                                        { onNoticeHandled(text, noticeId) }
                                    }
                                    NoticeBar(
                                        text,
                                        keyboardSkin,
                                        candidateTextSize,
                                        onNoticeClick,
                                        onNoticeClose,
                                        onNoticeShown,
                                    )
                                }

                                val candidateBarBackground =
                                    if (transparentChrome) Color.Transparent else keyboardSkin.barBackground
                                // The value is read here once for CandidateBar's expanded flag.
                                // The lambdas below read candidatesExpanded.value at the moment
                                // they are called instead.
                                val expanded = candidatesExpanded.value
                                // The lambda flips the shared flag and then reports the panel as
                                // read from imeState at click time. imeState is a remember key, so
                                // a new state object yields a new lambda.
                                val onToggleCandidates = remember(imeState, candidatesExpanded, onAction) {
                                    {
                                        candidatesExpanded.value = !candidatesExpanded.value
                                        onAction(KeyboardAction.CandidatesToggled(imeState.panel))
                                    }
                                }
                                // Any selection collapses the candidates first. pickDirectly then
                                // decides whether the candidate goes straight to onCandidatePicked
                                // or out as a SelectCandidate action.
                                val onCandidateSelect =
                                    remember(candidatesExpanded, pickDirectly, onCandidatePicked, onAction) {
                                        { candidate: Candidate ->
                                            candidatesExpanded.value = false
                                            if (pickDirectly) {
                                                onCandidatePicked(candidate)
                                            } else {
                                                onAction(KeyboardAction.SelectCandidate(candidate))
                                            }
                                        }
                                    }
                                // Collapsing clears the shared flag before notifying the caller,
                                // so the caller sees the collapsed state.
                                val onCollapse = remember(candidatesExpanded, onCandidatesCollapsed) {
                                    {
                                        candidatesExpanded.value = false
                                        onCandidatesCollapsed()
                                    }
                                }
                                val reply = replyDraftState.value
                                // The suggestion host is handed to the candidate bar only when
                                // there is no reply draft in either the state holder or the
                                // parameter and the candidates are collapsed. In every other case
                                // it gets null.
                                val assist = if (reply == null && replyDraft == null && !candidatesExpanded.value) {
                                    suggestionHost
                                } else {
                                    null
                                }
                                CandidateBar(
                                    imeState,
                                    keyboardSkin,
                                    keyVisuals,
                                    candidateTextSize,
                                    candidateBarBackground,
                                    expanded,
                                    pickDirectly,
                                    uiState.candidateStyle,
                                    onToggleCandidates,
                                    onCandidateSelect,
                                    onCollapse,
                                    onAction,
                                    assist,
                                )
                                // This fills the gap between the candidate bar and the keys. It
                                // uses the bar's colour, unless the full skin image shows through.
                                Spacer(
                                    Modifier
                                        .fillMaxWidth()
                                        .height(gapHeight)
                                        .background(
                                            if (transparentChrome) Color.Transparent else keyboardSkin.barBackground,
                                        ),
                                )
                                // The key area has a fixed keysHeight, so the key rows, expanded
                                // candidates or caller content all share the same space.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(keysHeight)
                                        .background(
                                            if (transparentChrome) Color.Transparent else keyboardSkin.keyboardBackground,
                                        ),
                                ) {
                                    // Without the full-skin mode, the skin image is painted only
                                    // inside the key area, and only when sources exist. With the
                                    // full-skin mode, it was already painted behind everything.
                                    if (!transparentChrome) {
                                        if (skinImageSources != null) {
                                            SkinBackground(skinImageSources, backgroundBitmap, Modifier.fillMaxSize())
                                        }
                                    }
                                    // Expanded candidates replace the key area only without a
                                    // hardware keyboard. With one connected, this falls through to
                                    // the panel checks while the flag stays set.
                                    if (candidatesExpanded.value && !hardwareKeyboardConnected) {
                                        val onExpandedPick =
                                            remember(candidateFilter, candidatesExpanded, onCandidatePicked) {
                                                { candidate: Candidate ->
                                                    if (candidateFilter == null) {
                                                        candidatesExpanded.value = false
                                                    }
                                                    onCandidatePicked(candidate)
                                                }
                                            }
                                        ExpandedCandidates(
                                            candidateFilter,
                                            candidateGridMode,
                                            pickDirectly,
                                            false,
                                            onExpandedPick,
                                        )
                                    } else if (panel == PanelType.None) {
                                        // With a hardware keyboard on the None panel, the
                                        // composition bar is shown in the key area. A selection
                                        // sends the index together with the composing text read at
                                        // tap time.
                                        if (hardwareKeyboardConnected) {
                                            val onCompositionSelect = remember(onAction, imeState) {
                                                { index: Int, _: Any? ->
                                                    onAction(
                                                        KeyboardAction.SelectComposition(index, imeState.composingText),
                                                    )
                                                }
                                            }
                                            val onCompositionClose = remember(onAction) {
                                                { onAction(KeyboardAction.CloseComposition) }
                                            }
                                            CompositionBar(
                                                imeState.candidates,
                                                imeState.composingText,
                                                keyboardSkin,
                                                candidateTextSize,
                                                onCompositionSelect,
                                                onCompositionClose,
                                            )
                                        }
                                        val mode = imeState.mode
                                        // With a hardware keyboard only the handwriting pad stays visible.
                                        if (!hardwareKeyboardConnected ||
                                            (mode == InputMode.Handwriting && !hideHandwritingPad)
                                        ) {
                                            // The 12dp spacing needs all four conditions:
                                            // handwriting mode, no compact row, the skin id
                                            // "light-default", and no handwritingSpacing (or no
                                            // skinLayout at all). Any other combination uses
                                            // Dimens.keyRowSpacing.
                                            val keySpacing = if (mode == InputMode.Handwriting && !compactTopRow &&
                                                keyboardSkin.id == "light-default"
                                            ) {
                                                if (skinLayout?.handwritingSpacing == null) {
                                                    12.dp
                                                } else {
                                                    Dimens.keyRowSpacing
                                                }
                                            } else {
                                                Dimens.keyRowSpacing
                                            }
                                            Column(
                                                modifier = (
                                                    if (hardwareKeyboardConnected) {
                                                        // With a hardware keyboard, the rows are measured
                                                        // with no minimum height, the full maximum height is
                                                        // reported, and the rows are placed at the bottom.
                                                        // For example, a 300px area holding 200px of rows
                                                        // places them at y = 100.
                                                        Modifier.layout { measurable, constraints ->
                                                            val placeable = measurable.measure(
                                                                constraints.copy(minHeight = 0),
                                                            )
                                                            layout(placeable.width, constraints.maxHeight) {
                                                                placeable.place(
                                                                    0,
                                                                    constraints.maxHeight - placeable.height,
                                                                )
                                                            }
                                                        }
                                                    } else {
                                                        Modifier
                                                    }
                                                    )
                                                    .fillMaxSize()
                                                    .padding(
                                                        start = Dimens.keyAreaHorizontalPadding,
                                                        top = Dimens.keyAreaTopPadding,
                                                        end = Dimens.keyAreaHorizontalPadding,
                                                    ),
                                                verticalArrangement = Arrangement.spacedBy(keySpacing),
                                            ) {
                                                // When this is true, the symbols panel replaces both
                                                // the top row and the key rows. KeyboardKeys is not
                                                // shown in that case.
                                                if (mode == InputMode.Symbols && symbolsPanelEnabled) {
                                                    SymbolsPanel(
                                                        keyboardSkin,
                                                        keyVisuals,
                                                        symbolMode.value,
                                                        emojiEnabled,
                                                        onAction,
                                                    )
                                                } else {
                                                    if (compactTopRow) {
                                                        CompactTopRow(keyboardSkin, keyVisuals, onAction)
                                                    } else {
                                                        Box(
                                                            modifier = Modifier
                                                                .fillMaxWidth()
                                                                .height(LocalKeyboardMetrics.current.topRowHeight),
                                                        ) {
                                                            // The dispatch is on the declaration position of the
                                                            // mode, not its name, so reordering or adding
                                                            // InputMode constants changes which top row is
                                                            // drawn. Positions above 7 throw
                                                            // NoWhenBranchMatchedException.
                                                            when (mode.ordinal) {
                                                                0, 2 -> StandardTopRow(
                                                                    imeState.mode,
                                                                    keyboardSkin,
                                                                    keyVisuals,
                                                                    pointerCoordinator,
                                                                    keyLayoutId,
                                                                    highlightedKeyId,
                                                                    onAction,
                                                                )
                                                                1 -> SegmentTopRow(
                                                                    imeState.segments,
                                                                    keyboardSkin,
                                                                    keyVisuals,
                                                                    recentSymbols,
                                                                    recentEnabled,
                                                                    keyLayoutId,
                                                                    onAction,
                                                                )
                                                                3 -> {
                                                                    // This is remembered without keys, so the same
                                                                    // lambda instance is kept across recompositions at
                                                                    // this position.
                                                                    val onPopupChange = remember {
                                                                        { popup: LongPressPopup ->
                                                                            popupState.value = popup
                                                                        }
                                                                    }
                                                                    HandwritingTopRow(
                                                                        keyboardSkin,
                                                                        keyVisuals,
                                                                        handwritingResults,
                                                                        recentEnabled,
                                                                        keyLayoutId,
                                                                        keyScale,
                                                                        onSwitchKeyboard,
                                                                        onOpenClipboard,
                                                                        onOpenEmoji,
                                                                        onPopupChange,
                                                                        onAction,
                                                                    )
                                                                }
                                                                4 -> StrokeTopRow(
                                                                    keyboardSkin,
                                                                    keyVisuals,
                                                                    recentSymbols,
                                                                    recentEnabled,
                                                                    onAction,
                                                                )
                                                                5 -> PhraseTopRow(
                                                                    imeState.phraseContext,
                                                                    keyboardSkin,
                                                                    keyVisuals,
                                                                    recentSymbols,
                                                                    recentEnabled,
                                                                    phrasePage,
                                                                    phrasePageCount,
                                                                    onAction,
                                                                    phraseRepository,
                                                                    phraseSettings,
                                                                    suggestionHost,
                                                                )
                                                                // Position 6 shows a fixed message in place of any
                                                                // keys.
                                                                6 -> DisabledPanelMessage("符号输入已关闭", keyboardSkin)
                                                                // Position 7 shows the emoji panel only when emoji
                                                                // input is enabled. Otherwise it shows a fixed
                                                                // message.
                                                                7 -> if (emojiEnabled) {
                                                                    EmojiPanel(keyboardSkin, keyVisuals, emojis, onAction)
                                                                } else {
                                                                    DisabledPanelMessage("Emoji 输入已关闭", keyboardSkin)
                                                                }
                                                                else -> throw NoWhenBranchMatchedException()
                                                            }
                                                        }
                                                    }
                                                    // Reading both state holders here makes KeyboardKeys
                                                    // recompose whenever the symbol mode or the previous
                                                    // mode changes.
                                                    val currentSymbolMode = symbolMode.value
                                                    val lastMode = previousMode.value
                                                    // In editor-enter modes, the key keeps the default
                                                    // action and only changes its label, using a fixed
                                                    // label while text is being composed. In other
                                                    // modes, a first candidate turns the key into a
                                                    // commit of candidate 0.
                                                    val enterKey = if (mode.usesEditorEnter()) {
                                                        EnterKeyConfig(
                                                            if (imeState.hasComposition) "回车" else editorLabel,
                                                            DefaultEnterAction,
                                                        )
                                                    } else {
                                                        val firstCandidate = imeState.candidates.firstOrNull()
                                                        // With no candidates, the key falls back to the
                                                        // editor label and the default action, just as an
                                                        // editor-enter mode would without a composition.
                                                        if (firstCandidate == null) {
                                                            EnterKeyConfig(editorLabel, DefaultEnterAction)
                                                        } else {
                                                            EnterKeyConfig(
                                                                "回车",
                                                                CommitCandidateAction(
                                                                    0,
                                                                    engineKeyOf(mode),
                                                                    firstCandidate.text,
                                                                    imeState.inputToken,
                                                                ),
                                                            )
                                                        }
                                                    }
                                                    val onKeyPopupChange = remember {
                                                        { popup: LongPressPopup -> popupState.value = popup }
                                                    }
                                                    // The lambda is keyed on shiftLocked, so each tap
                                                    // asks for the opposite of the lock state shown in
                                                    // this composition.
                                                    val onShiftLockClick = remember(onShiftLockChange, shiftLocked) {
                                                        { onShiftLockChange(!shiftLocked) }
                                                    }
                                                    val onKeyCandidatePicked = remember(onCandidatePicked) {
                                                        { candidate: Candidate -> onCandidatePicked(candidate) }
                                                    }
                                                    // This is drawn below the top row or compact row in
                                                    // the same column, so the keySpacing arrangement
                                                    // also separates it from that row.
                                                    KeyboardKeys(
                                                        imeState.mode,
                                                        currentSymbolMode,
                                                        lastMode,
                                                        enterKey,
                                                        keyboardSkin,
                                                        keyVisuals,
                                                        symbolsPanelEnabled,
                                                        keyLayoutId,
                                                        keyScale,
                                                        onSwitchKeyboard,
                                                        onOpenClipboard,
                                                        onOpenEmoji,
                                                        onKeyPopupChange,
                                                        onShiftLockClick,
                                                        onKeyCandidatePicked,
                                                        onAction,
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        // Any panel other than None shows the caller's content
                                        // inside the key area, below the toolbar, notice and
                                        // candidate bar.
                                        content()
                                    }
                                    // The error message is emitted after the key area content, so
                                    // it draws on top of it, centred at the top over a mostly
                                    // opaque rounded surface.
                                    val errorMessage = imeState.errorMessage
                                    if (errorMessage != null) {
                                        Text(
                                            text = errorMessage,
                                            modifier = Modifier
                                                .align(Alignment.TopCenter)
                                                .background(
                                                    keyboardSkin.surface.copy(alpha = 0.92f),
                                                    RoundedCornerShape(6.dp),
                                                )
                                                .padding(horizontal = 8.dp, vertical = 4.dp),
                                            color = MaterialTheme.colorScheme.error,
                                            fontSize = 14.sp,
                                        )
                                    }
                                }
                            } else {
                                // With the keys hidden, the caller's content fills the whole
                                // keyboard-height column, and the toolbar, notice and candidate
                                // bar are left out.
                                content()
                            }
                        }
                        // The popup is drawn only when its state is visible and the host window
                        // reports that it is showing. It sits after the panel column, so it
                        // overlays the keys.
                        if (popupState.value.visible && isPopupShowing(popupHost.window)) {
                            LongPressPopupContent(
                                keyboardSkin,
                                keyVisuals,
                                popupState.value,
                                popupHost,
                                onDismissPopup,
                            )
                        }
                    }
                    // Expanded candidates on the None panel take priority for the navigation bar
                    // colour, even over the transparent full-skin mode. Otherwise the full-skin
                    // mode leaves it transparent, and the colour then depends on the panel and
                    // skin.
                    val highlightNavigationBar = panel == PanelType.None && candidatesExpanded.value
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .windowInsetsBottomHeight(WindowInsets.navigationBars)
                            .background(
                                if (highlightNavigationBar) {
                                    ExpandedNavigationBarColor
                                } else if (transparentChrome) {
                                    Color.Transparent
                                } else {
                                    navigationBarColor(panel, keyboardSkin)
                                },
                            ),
                    )
                }
            }
        }
    }
}
