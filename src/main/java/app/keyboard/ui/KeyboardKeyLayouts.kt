package app.keyboard.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.dispatch.Chat
import app.dispatch.ChoiceAction
import app.dispatch.CommitTextEvent
import app.dispatch.EnterAction
import app.dispatch.ExpandCandidates
import app.dispatch.FullScreenOverlay
import app.dispatch.ResetInput
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.rememberCoroutineScope
import app.dispatch.SelectInputChoice
import app.dispatch.StepBackInputChoice
import app.dispatch.HandwritingRecognizeRequest
import app.dispatch.HandwritingInputBoundary
import app.dispatch.StrokeToken
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import app.dispatch.ImeInkStroke
import app.dispatch.InkPoint2
import app.dispatch.ImeUiState
import app.dispatch.InputCodeEvent
import app.dispatch.InputMethod
import app.dispatch.KeyType
import app.dispatch.Navigation
import app.dispatch.NumberKey
import app.dispatch.OpenPanel
import androidx.compose.foundation.verticalScroll
import app.config2.PhraseGroupConfig
import app.config2.CustomerServiceConfig
import app.config2.KeyboardSettingsMenuItem
import app.config2.EmojiTabConfig
import app.ui.Dimens
import app.ui.KeyboardSkin
import app.settings.backup.UserSettings
import app.settings.backup.InputMode2
import app.remote.ClientSession
import app.ui3.ImeClipboardState
import app.ui3.ImeClipboardSuggestion
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import app.dispatch.PanelType
import app.dispatch.SelectCandidate
import app.dispatch.SpaceKey
import app.dispatch.SwitchKeyboard
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import app.keyboard.feedback.HapticLevel
import app.keys.KeyLabels
import app.keyboard.input.KeyAction
import app.keyboard.key.FunctionKeyType
import app.skin.AssetKey
import app.keyboard.layout.keySpecFor
import app.skin.ResolvedKeyboardSkin
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.delay

/**
 * The keyboard's key grids: letters (26-key pinyin, English, English words), nine-key pinyin, stroke,
 * numbers and symbols, each row ending in the keys that act on the editor (delete, space, Enter).
 * Every key sends its action to onAction.
 */
object KeyboardKeyLayouts {
    val letterRows = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

    /** The letter keys' hints, row by row (a key's long-press options are its upper case, hint and lower case; a key without one has none). */
    val letterHintRows = listOf("1234567890", "", "")
    val t9Rows = listOf(listOf("1" to "'", "2" to "abc", "3" to "def"), listOf("4" to "ghi", "5" to "jkl", "6" to "mno"),
        listOf("7" to "pqrs", "8" to "tuv", "9" to "wxyz"))
    val strokeKeys = listOf("1" to "一", "2" to "丨", "3" to "丿", "4" to "丶", "5" to "乙")
    val numberRows = listOf("123", "456", "789")

    /** The keyboard modes the mode row offers, with their key labels. */
    val modeLabels = listOf(
        InputMethod.Pinyin26 to "拼音", InputMethod.PinyinT9 to "九键", InputMethod.English to "英文",
        InputMethod.Stroke to "笔画", InputMethod.Handwriting to "手写",
    )

    /** The palette without a skin document (the built-in skins). */
    val defaultKeyboardSkin = KeyboardSkin(
        "light-default", "light-default", false, Color(0xFFE3E6EB), Color(0xFFFFFFFF), Color(0xFFC9CED6), Color(0xFF1B1B1F),
        Color(0xFFC9CED6), Color(0xFFFE1917), Color(0xFFFFFFFF), Color(0xFFFE1917), Color(0xFF1B1B1F),
    )

    /** The key sizes and label style without a skin's own (KeyVisuals' plain form). */
    val defaultKeyVisuals = KeyVisuals(
        false, 100, true, 0, 0, null, null, 5, null, null, null, 400, false, 0f, emptyMap(), emptyMap(), emptyMap(), emptyMap(), emptyMap(),
    )

    /** The skin the keyboard is drawn with; keyboard() provides it. */
    val LocalKeyboardSkin = staticCompositionLocalOf { defaultKeyboardSkin }

    /** The key layer's visuals of the shown skin (its document and per-key images); keyboard() provides them. */
    val LocalKeyVisuals = staticCompositionLocalOf { defaultKeyVisuals }

    /** KeyVisuals for a skin: its document, and its loaded key images under the keys' ids (AssetKey). */
    fun skinKeyVisuals(skin: ResolvedKeyboardSkin?, loaded: LoadedSkinVisualAssets) = defaultKeyVisuals.copy(
        resolvedSkin = skin,
        keyBackgrounds = loaded.keyBackgrounds.mapNotNull { (id, image) -> AssetKey.find(id)?.let { it to image } }.toMap(),
        keyForegroundIcons = loaded.keyForegroundIcons.mapNotNull { (id, image) -> AssetKey.find(id)?.let { it to image } }.toMap(),
    )
    private val keyColor @Composable get() = LocalKeyboardSkin.current.keyBackground
    private val functionKeyColor @Composable get() = LocalKeyboardSkin.current.specialBackground
    private val keyboardColor @Composable get() = LocalKeyboardSkin.current.keyboardBackground
    private val textColor @Composable get() = LocalKeyboardSkin.current.labelColor

    @Composable
    internal fun keyboard(
        state: ImeUiState, enterLabel: String, recognitionDelayMillis: Long, onHide: () -> Unit, onAction: (ChoiceAction) -> Unit,
        clipboard: ImeClipboardState = ImeClipboardState(),
        phraseGroups: List<PhraseGroupConfig> = emptyList(),
        skin: KeyboardSkin = defaultKeyboardSkin,
        aiReply: KeyboardAiReplyState = KeyboardAiReplyState(),
        runtimeCallbacks: KeyboardRuntimeCallbacks? = null,
        onClipboardSuggestionUsed: (ImeClipboardSuggestion) -> Unit = {},
        voiceStatus: String? = null,
        typingBroadcastEnabled: Boolean = false,
        onBroadcastClick: () -> Unit = {},
        onBroadcastChange: (Boolean) -> Unit = {},
        settings: UserSettings = UserSettings(),
        session: ClientSession = ClientSession(),
        onDefaultKeyboardChange: (InputMode2) -> Unit = {},
        member: KeyboardMemberState? = null,
        onShowVoiceLanguages: () -> Unit = {},
        voiceVolume: () -> Float = { 0f },
        onInputModeSelected: ((InputMode2) -> Unit)? = null,
        settingsMenu: List<KeyboardSettingsMenuItem> = menuItems,
        onHandwritingStroke: (Long, Boolean) -> Unit = { _, _ -> },
        emojiTabs: List<EmojiTabConfig> = emptyList(),
        skinProfile: ResolvedKeyboardSkin? = null,
        config: KeyboardRuntimeConfig,
        enterAction: ChoiceAction = EnterAction,
    ) {
    // The shown skin's images (the keyboard background, the keys' own images), loaded once for the whole keyboard.
    val skinAssets = rememberLoadedSkinVisualAssets(skinProfile, skinProfile)
    // While the space key is held to talk, the first commit's hold-to-talk overlay covers the keyboard.
    val spaceVoice = remember { mutableStateOf(SpaceVoiceGestureState()) }
    val onSpaceVoiceGesture = remember { { state: SpaceVoiceGestureState -> spaceVoice.value = state } }
    // The keyboard the number, symbol and emoji keyboards go back to; kept while a panel covers the keys.
    val returnMode = remember { mutableStateOf(InputMethod.Pinyin26) }
    // The keyboard English's language key goes back to; kept likewise.
    val languageReturnMode = remember { mutableStateOf(InputMethod.Pinyin26) }
    CompositionLocalProvider(
        LocalKeyboardSkin provides skin,
        LocalKeyVisuals provides skinKeyVisuals(skinProfile, skinAssets),
        // The size settings for the screen's width, at 100% font and height (the settings have no such values yet).
        LocalFontScale provides computeCandidateLayout(
            LocalConfiguration.current.screenWidthDp.toFloat(), LocalDensity.current, 100, 100, false, 0f, null, false,
        ),
    ) {
        // The skin's keyboard surface (its colour, and its background image once loaded) under the bars and keys, as the first commit's keyboard draws it.
        val surface = skinProfile?.document?.surfaces?.keyboard
        Box { if (surface != null) SkinSurfaceLayer(surface, skinAssets.keyboardBackground, Modifier.matchParentSize())
        Column(Modifier.fillMaxWidth().background(if (surface != null) Color.Transparent else keyboardColor).padding(4.dp)) {
            // The copied text, offered while nothing is composed and no panel is open.
            val suggestion = clipboard.suggestion
            if (suggestion != null && state.composing.isEmpty() && state.toolbarPanel == PanelType.None) {
                Text(suggestion.text, color = textColor, fontSize = 14.sp, maxLines = 1,
                    modifier = Modifier.clickable {
                        onAction(CommitTextEvent(suggestion.text, KeyType.CLIPBOARD))
                        onClipboardSuggestionUsed(suggestion)
                    }.padding(horizontal = 6.dp))
            }
            // The first commit's operation bar: the broadcast key reads the editor's text, the typing-broadcast switch speaks
            // each committed text, and the point-read switch (offered once point reading is consented to) turns it on or off.
            TopOperationBar(
                skin, LocalKeyVisuals.current, state.composing, typingBroadcastEnabled, settings.isPointReadingEnabled,
                settings.isPointReadingConsentAccepted, false, onBroadcastClick, onBroadcastChange,
                { runtimeCallbacks?.onPointReadingEnabledChange?.invoke(it) }, {},
            )
            candidateBar(state, onHide, onAction, onInputModeSelected, config.candidateTextSize)
            when (state.toolbarPanel) {
                PanelType.None -> keys(state, enterLabel, recognitionDelayMillis, onAction, runtimeCallbacks, onHandwritingStroke, config.handwritingStrokeWidth, emojiTabs, config.emojiInputEnabled, onSpaceVoiceGesture, config, returnMode, languageReturnMode, enterAction)
                PanelType.AiReply -> {
                    // The first commit's AI reply panel (KeyboardReplyMemberPanels) over the key area, with the panels' back key.
                    // While the text to answer is typed, its input bar stands over the keys.
                    if (runtimeCallbacks != null && aiReply.editing) {
                        AiReplyInputBar(aiReply, runtimeCallbacks)
                        keys(state, enterLabel, recognitionDelayMillis, onAction, runtimeCallbacks, onHandwritingStroke, config.handwritingStrokeWidth, config = config, returnModeState = returnMode, languageReturnModeState = languageReturnMode, enterAction = enterAction)
                    } else {
                        // A reply's error (such as the trial or membership gate's message) stands over the panel in the input bar, whose error line is the only one that shows it.
                        if (runtimeCallbacks != null && aiReply.error != null) AiReplyInputBar(aiReply, runtimeCallbacks)
                        if (runtimeCallbacks != null) Box(Modifier.fillMaxWidth().height(250.dp)) { AiReplyPanel(aiReply, runtimeCallbacks) }
                        keyRow { key("返回", function = true) { onAction(Chat) } }
                    }
                }
                PanelType.Member -> if (runtimeCallbacks != null && member != null) {
                    // The first commit's member panel over the key area: the member page's first plan and the free member;
                    // its choice and its close key come back as actions (the weekly offer's close and later keys as none: back to the keys).
                    Box(Modifier.fillMaxWidth().height(300.dp)) {
                        KeyboardMemberPanel(member, runtimeCallbacks.onMemberRetry, { onAction(it ?: Chat) }, runtimeCallbacks.onMemberAgreementReturnHandled)
                    }
                }
                else -> panelBar(
                    state.toolbarPanel, onAction, clipboard, phraseGroups, voiceStatus, runtimeCallbacks, settings, session, onDefaultKeyboardChange,
                    onShowVoiceLanguages, voiceVolume, settingsMenu, skinProfile,
                )
            }
        }
        if (spaceVoice.value.active) Box(Modifier.matchParentSize()) {
            spaceVoiceGestureOverlay(
                skin, LocalKeyVisuals.current, spaceVoice.value,
                voiceStatus?.let { KeyboardVoiceInputState(VoicePhase.LISTENING, it) } ?: KeyboardVoiceInputState(), voiceVolume,
            )
        } }
    } }

    /** The boundary the pad's ink is drawn within: the drawing one, or the erasing one once it has cleared further. */
    fun resolveChoice(draw: State<HandwritingInputBoundary>, erase: State<HandwritingInputBoundary>): HandwritingInputBoundary =
        erase.value.takeIf { it.owner == draw.value.owner && it.clearedThrough > draw.value.clearedThrough } ?: draw.value

    /** Preedit and candidates; with nothing composed, the mode row and the panel buttons. */
    @Composable
    fun candidateBar(
        state: ImeUiState, onHide: () -> Unit, onAction: (ChoiceAction) -> Unit, onInputModeSelected: ((InputMode2) -> Unit)? = null,
        candidateTextSize: Int = UserSettings().candidateTextSize,
    ) {
        if (state.composing.isNotEmpty()) {
            Text(state.composing, color = textColor, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 6.dp))
        }
        val source = KeyLabels.keyTypeFor(state.keyboardMode)
        // Expanded (the end button's toggle), the candidates fill a grid of equal cells below the row.
        val candidateRow: @Composable (@Composable RowScope.() -> Unit) -> Unit = if (state.candidatesExpanded && state.candidates.isNotEmpty()) {
            { content ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { content() }
                val cell = GridItemContent(state.candidates.withIndex().toList(), LocalKeyboardSkin.current, { index, candidate ->
                    onAction(SelectCandidate(index, source, candidate.text, state.handwritingCandidateVersion))
                }, LocalFontScale.current.keyTextSize)
                // The grid describes itself (CandidateSemanticsMapper): its candidates and the first, which space commits.
                val described = CandidateSemanticsMapper(ArrayList(state.candidates.map { it.text }), 0, 0)
                LazyVerticalGrid(
                    GridCells.Fixed(4), Modifier.fillMaxWidth().height(LocalKeyboardDimens.current.symbolGridHeight + LocalFontScale.current.keyHeight)
                        .semantics { described(this) },
                    verticalArrangement = Arrangement.spacedBy(6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) { items(cell.items.size) { cell(this, it) } }
            }
        } else {
            { content ->
                // The candidates scroll in their own lazy row; the mode row scrolls as a whole.
                val scroll = if (state.candidates.isEmpty()) Modifier.horizontalScroll(rememberScrollState()) else Modifier
                Row(Modifier.fillMaxWidth().height(40.dp).then(scroll), verticalAlignment = Alignment.CenterVertically) { content() }
            }
        }
        candidateRow {
            if (state.candidates.isNotEmpty()) {
                // The first commit's candidate row: the first candidate on the skin's key colour, the size the settings give.
                val skin = LocalKeyboardSkin.current
                val fontSize = getCandidateTextSize(candidateTextSize, LocalDensity.current, 40.dp)
                if (!state.candidatesExpanded) {
                    LazyRow(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, content = CandidateLazyRowContent(
                        state, onAction, CandidateColors(skin.keyBackground.value.toLong(), skin.labelColor.value.toLong()), 4.dp, skin, fontSize,
                    ))
                } else if (state.candidatesHasMore) CandidateMoreItem(state, onAction)
                // The end button: predictions with nothing composed are cleared, else the candidates expand or collapse.
                val endAction = chooseCandidateAction(state)
                Box(Modifier.clickable { onAction(if (endAction == CandidateAction.ClearSuggestions) ResetInput else FullScreenOverlay) }
                    .semantics { contentDescription = endAction.name }.padding(horizontal = 8.dp)) {
                    CandidateEndButtonContent(endAction, LocalKeyboardSkin.current, 24.dp, if (state.candidatesExpanded) -90f else 90f)()
                }
            } else {
                // Each mode with the first commit's mode icon (ModeOptionIcon: the mode's image, the check badge on the one in use).
                modeLabels.forEach { (mode, label) ->
                    Row(Modifier.clickable { onInputModeSelected?.invoke(mode.findModeFor()!!) ?: onAction(SwitchKeyboard(mode, false)) }.padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        ModeOptionIcon(mode == state.keyboardMode, KeyboardModeOption(mode.findModeFor()!!), 0.75f)
                        Text(label, color = if (mode == state.keyboardMode) Color(0xFFFE1917) else textColor, fontSize = 15.sp)
                    }
                }
                Row(Modifier.clickable { onAction(OpenPanel(PanelType.Voice)) }.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    ModeOptionIcon(state.toolbarPanel == PanelType.Voice, KeyboardModeOption(InputMode2.Voice), 0.75f)
                    Text("语音", color = textColor, fontSize = 15.sp)
                }
                Text("剪贴板", color = textColor, fontSize = 15.sp,
                    modifier = Modifier.clickable { onAction(OpenPanel(PanelType.Clipboard)) }.padding(horizontal = 8.dp))
                Text("Emoji", color = textColor, fontSize = 15.sp,
                    modifier = Modifier.clickable { onAction(SwitchKeyboard(InputMethod.Emoji, false)) }.padding(horizontal = 8.dp))
                Text("常用语", color = textColor, fontSize = 15.sp,
                    modifier = Modifier.clickable { onAction(OpenPanel(PanelType.Phrases)) }.padding(horizontal = 8.dp))
                Text("AI回复", color = textColor, fontSize = 15.sp,
                    modifier = Modifier.clickable { onAction(OpenPanel(PanelType.AiReply)) }.padding(horizontal = 8.dp))
                Text("设置", color = textColor, fontSize = 15.sp,
                    modifier = Modifier.clickable { onAction(OpenPanel(PanelType.Settings)) }.padding(horizontal = 8.dp))
                Text("收起", color = textColor, fontSize = 15.sp, modifier = Modifier.clickable(onClick = onHide).padding(horizontal = 8.dp))
            }
        }
        state.errorMessage?.let { Text(it, color = Color(0xFFB3261E), fontSize = 12.sp) }
    }

    @Composable
    fun keys(
        state: ImeUiState, enterLabel: String, recognitionDelayMillis: Long, onAction: (ChoiceAction) -> Unit,
        runtimeCallbacks: KeyboardRuntimeCallbacks? = null, onHandwritingStroke: (Long, Boolean) -> Unit = { _, _ -> },
        handwritingStrokeWidth: Int = UserSettings().handwritingStrokeWidth,
        emojiTabs: List<EmojiTabConfig> = emptyList(),
        emojiEnabled: Boolean = true,
        onSpaceVoiceGesture: (SpaceVoiceGestureState) -> Unit = {},
        config: KeyboardRuntimeConfig,
        returnModeState: androidx.compose.runtime.MutableState<InputMethod> = remember { mutableStateOf(InputMethod.Pinyin26) },
        languageReturnModeState: androidx.compose.runtime.MutableState<InputMethod> = remember { mutableStateOf(InputMethod.Pinyin26) },
        enterAction: ChoiceAction = EnterAction,
    ) {
        // The number, symbol and emoji keyboards go back to the last other keyboard.
        var returnMode by returnModeState
        returnMode = resolveReturnMode(state.keyboardMode, returnMode).takeIf { it != InputMethod.Emoji } ?: returnMode
        // English's language key goes back to the last other keyboard.
        var languageReturnMode by languageReturnModeState
        languageReturnMode = returnMode.takeIf { it != InputMethod.English } ?: languageReturnMode
        when (state.keyboardMode) {
            InputMethod.Pinyin26, InputMethod.English, InputMethod.EnglishWords -> letterKeys(state.keyboardMode, onAction, config.longPressTimeoutMs.toLong())
            InputMethod.PinyinT9 -> {
                choiceBar(state, onAction)
                withSideColumn(config.prefixSymbolGroups[0], config.sidebarSymbolsEnabled, onAction) { t9Keys(onAction) }
            }
            InputMethod.Stroke -> strokeKeys(onAction)
            InputMethod.Number -> withSideColumn(config.prefixSymbolGroups[1], config.sidebarSymbolsEnabled, onAction) { numberKeys(onAction) }
            // The first commit's symbol keyboard, with its own bottom row (back and the category strip).
            InputMethod.Symbols -> Box(Modifier.fillMaxWidth().height(LocalKeyboardDimens.current.run { symbolGridHeight + bottomRowHeight } + Dimens.marginLarge.dp)) {
                SymbolKeyboard(LocalKeyboardSkin.current, LocalKeyVisuals.current, returnMode, true) { onAction(it.toChoiceAction()) }
            }
            // The pad with the delete key beside it (the first commit's handwriting key row is missing).
            // Set full (半/全), the pad spans the key area (expandedHandwritingCanvas).
            InputMethod.Handwriting -> if (config.handwritingExpanded) expandedHandwritingCanvas(state, recognitionDelayMillis, onAction, onHandwritingStroke, handwritingStrokeWidth) else keyRow {
                Box(Modifier.weight(5f)) { handwritingCanvas(state, recognitionDelayMillis, onAction, onHandwritingStroke, handwritingStrokeWidth) }
                key("⌫", function = true, repeat = true) { onAction(Navigation) }
            }
            InputMethod.Clipboard -> Box(Modifier.fillMaxWidth().height(120.dp))
            // The first commit's emoji panel (its tabs from the remote config, else the built-in ones); a tapped emoji is typed.
            // With emoji input switched off in the settings, the panel says so instead.
            InputMethod.Emoji -> Box(Modifier.fillMaxWidth().height(LocalKeyboardDimens.current.symbolGridHeight)) {
                if (emojiEnabled) EmojiKeys(LocalKeyboardSkin.current, LocalKeyVisuals.current, emojiTabs) { onAction(it.toChoiceAction()) }
                else DisabledPanelMessage("Emoji 输入已关闭", LocalKeyboardSkin.current)
            }
        }
        if (state.keyboardMode != InputMethod.Symbols) bottomRow(state.keyboardMode, returnMode, enterLabel, onAction, runtimeCallbacks, onSpaceVoiceGesture, languageReturnMode, config.handwritingExpanded, enterAction)
    }

    /**
     * The writing pad: strokes drawn here are sent for recognition once the pen rests for
     * recognitionDelayMillis (the user's setting); a committed candidate (a new handwriting revision) clears the pad.
     * Each stroke's start and end (pointer id, down) go to onStroke, which holds the auto-commit while the pen is down.
     */
    @Composable
    fun handwritingCanvas(
        state: ImeUiState, recognitionDelayMillis: Long, onAction: (ChoiceAction) -> Unit, onStroke: (Long, Boolean) -> Unit = { _, _ -> },
        strokeWidth: Int = UserSettings().handwritingStrokeWidth,
    ) {
        val strokes = remember(state.handwritingRevision) { mutableStateListOf<List<Offset>>() }
        var current by remember(state.handwritingRevision) { mutableStateOf<List<Offset>>(emptyList()) }
        var size by remember { mutableStateOf(IntSize.Zero) }
        // The first commit's HandwritingDrawer draws the ink: each stroke's path by its token (a dot until the pen moves),
        // within the pad's boundary (one writer; a new pad revision starts a new epoch).
        val paths = remember(state.handwritingRevision) { LinkedHashMap<StrokeToken, OffsetPath>() }
        val pathRevision = remember { mutableIntStateOf(0) }
        val boundary = remember { mutableStateOf(HandwritingInputBoundary()) }
        boundary.value = HandwritingInputBoundary(writeEpoch = state.handwritingRevision.toLong(), clearedThrough = state.handwritingRevision - 1L)
        var activePath by remember(state.handwritingRevision) { mutableStateOf<OffsetPath?>(null) }
        val drawer = HandwritingDrawer(
            paths, with(LocalDensity.current) { (18f * strokeWidth / 50f).toDp() }, pathRevision, boundary, boundary, LocalKeyboardSkin.current,
        )
        LaunchedEffect(strokes.size, state.handwritingRevision) {
            if (strokes.isEmpty()) return@LaunchedEffect
            delay(recognitionDelayMillis)
            // A stroke may run past the pad's edge; its points are kept on the pad (the request takes only points within it).
            val ink = strokes.map { stroke -> ImeInkStroke(stroke.map { InkPoint2(it.x.coerceIn(0f, size.width.toFloat()), it.y.coerceIn(0f, size.height.toFloat())) }) }
            onAction(HandwritingRecognizeRequest(ArrayList(ink), size.width, size.height, strokes.size.toLong()))
        }
        Canvas(
            Modifier.fillMaxWidth().height(200.dp).background(keyColor, RoundedCornerShape(5.dp))
                .onSizeChanged { size = it }
                .semantics { contentDescription = "手写区" }
                .pointerInput(state.handwritingRevision) {
                    detectDragGestures(
                        onDragStart = {
                            onStroke(0L, true)
                            current = listOf(it)
                            val path = OffsetPath(it.packedValue)
                            paths[StrokeToken(boundary.value.owner, boundary.value.writeEpoch, paths.size.toLong())] = path
                            activePath = path
                            pathRevision.intValue++
                        },
                        onDragEnd = {
                            onStroke(0L, false)
                            strokes.add(current)
                            current = emptyList()
                        },
                        onDragCancel = { onStroke(0L, false) },
                        onDrag = { change, _ ->
                            current = current + change.position
                            activePath?.let { path ->
                                path.path.lineTo(change.position.x, change.position.y)
                                path.closed = true
                            }
                            pathRevision.intValue++
                        },
                    )
                },
            // The width the handwriting settings page shows in its preview.
            onDraw = drawer,
        )
    }

    /** The full pad (半/全 set to full): the writing area covers the key area's whole width, the delete key on its top end. */
    @Composable
    fun expandedHandwritingCanvas(
        state: ImeUiState, recognitionDelayMillis: Long, onAction: (ChoiceAction) -> Unit, onStroke: (Long, Boolean) -> Unit, strokeWidth: Int,
    ) = Box(Modifier.padding(vertical = 3.dp)) {
        handwritingCanvas(state, recognitionDelayMillis, onAction, onStroke, strokeWidth)
        Row(Modifier.align(Alignment.TopEnd).width(56.dp)) { key("⌫", function = true, repeat = true) { onAction(Navigation) } }
    }

    @Composable
    fun letterKeys(mode: InputMethod, onAction: (ChoiceAction) -> Unit, longPressTimeoutMs: Long) {
        val source = if (mode == InputMethod.Pinyin26) KeyType.OTHER else KeyType.ENGLISH
        // Held for the settings' long-press time, a key with a hint offers its options (buildSelectionCandidates); the chosen one is typed.
        val pointer = remember { PointerCoordinator() }
        // English's shift (the first commit's ShiftState): the letter keys show the case they type.
        val shift = remember { mutableStateOf(ShiftState.Lowercase) }
        val upper = mode == InputMethod.English && shift.value != ShiftState.Lowercase
        // After a key, in English a one-shot upper case goes back to lower case; the lock and other keyboards are left as they are.
        val type = { action: ChoiceAction ->
            onAction(action)
            if (mode == InputMethod.English && shift.value == ShiftState.UppercaseOnce) shift.value = ShiftState.Lowercase
        }
        letterRows.forEachIndexed { row, letters ->
            keyRow {
                // A tap shifts the next letter; tapped again, each click asks for the opposite of the lock (StateSetterAction 2 locks).
                if (row == letterRows.lastIndex && mode == InputMethod.English) key(if (shift.value == ShiftState.CapsLock) "⇪" else "⇧", function = true) {
                    @Suppress("UNCHECKED_CAST")
                    when (shift.value) {
                        ShiftState.Lowercase -> shift.value = ShiftState.UppercaseOnce
                        ShiftState.UppercaseOnce -> app.home.state.StateSetterAction(shift as androidx.compose.runtime.MutableState<Any?>, 2)()
                        ShiftState.CapsLock -> shift.value = ShiftState.Lowercase
                    }
                }
                letters.forEachIndexed { i, lower ->
                    val letter = if (upper) lower.uppercaseChar() else lower
                    val spec = LetterKeySpec(letter.toString(), letterHintRows[row].getOrNull(i)?.toString() ?: "")
                    key(spec.label, hint = spec.hint, options = buildSelectionCandidates(spec), pointer = pointer, longPressDelay = longPressTimeoutMs,
                        // The key's own letter, picked, is typed as the key is (into a pinyin composition); the others are committed.
                        onOption = { type(if (it == spec.label) InputCodeEvent(letter.code, spec.label, source) else CommitTextEvent(it, source)) }) {
                        type(InputCodeEvent(letter.code, spec.label, source))
                    }
                }
                if (row == letterRows.lastIndex) key("⌫", function = true, repeat = true) { onAction(Navigation) }
            }
        }
    }

    /**
     * The side symbol column: the sidebar symbols of the shown keyboard, one key each, scrolling when they overflow;
     * a tapped item goes to onItemClick with its index. With revision (the nine-key choices' revision when it lists
     * them) it starts with the step-back key and goes back to its top on each new revision. Off, it shows nothing.
     */
    @JvmStatic
    @JvmName("sideColumn")
    @Composable
    fun sideColumn(
        items: List<KeyboardPrefixSymbolItem>, skin: KeyboardSkin, onItemClick: (Int, KeyboardPrefixSymbolItem) -> Unit, onStepBack: () -> Unit,
        modifier: Modifier = Modifier, background: Color = skin.specialBackground, revision: Long? = null,
        width: Dp = LocalKeyboardDimens.current.sideKeyWidth, fontSize: TextUnit = 16.sp, itemHeight: Dp = 40.dp,
        textColor: Color = skin.labelColor, enabled: Boolean = true,
    ) {
        if (!enabled) return
        val scroll = rememberScrollState()
        LaunchedEffect(revision) { scroll.scrollTo(0) }
        Column(modifier.width(width).background(background, RoundedCornerShape(5.dp)).verticalScroll(scroll)) {
            val keys = listOfNotNull(revision?.let { "↶" to onStepBack }) + items.mapIndexed { index, symbol -> symbol.label to { onItemClick(index, symbol) } }
            keys.forEach { (label, onClick) ->
                Box(Modifier.fillMaxWidth().height(itemHeight).keyboardPressClickable(onClick = onClick), contentAlignment = Alignment.Center) {
                    Text(label, color = textColor, fontSize = fontSize, maxLines = 1)
                }
            }
        }
    }

    /** The line between the side column and the keys, while the side column shows. */
    @JvmStatic
    @JvmName("sideColumnDivider")
    @Composable
    fun sideColumnDivider(color: Color, enabled: Boolean, modifier: Modifier = Modifier) {
        if (enabled) Box(modifier.width(1.dp).background(color))
    }

    /** The keys with the side column of these sidebar symbols on their left (as high as the keys); a tapped symbol is typed. */
    @Composable
    private fun withSideColumn(symbols: KeyboardPrefixSymbolGroup, enabled: Boolean, onAction: (ChoiceAction) -> Unit, keys: @Composable () -> Unit) {
        val skin = LocalKeyboardSkin.current
        val width = LocalKeyboardDimens.current.sideKeyWidth
        Box(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(start = if (enabled) width + 5.dp else 0.dp)) { keys() }
            Row(Modifier.matchParentSize().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                sideColumn(symbols.items.filterIsInstance<KeyboardPrefixSymbolItem>(), skin, CallbackAdapter({ onAction(it as ChoiceAction) }, 1), {}, Modifier.fillMaxHeight(), width = width, enabled = enabled)
                sideColumnDivider(skin.keyBorderColor, enabled, Modifier.fillMaxHeight())
            }
        }
    }

    /** The nine-key syllable choices for the digits typed so far; picking one fixes that part of the spelling. */
    @Composable
    fun choiceBar(state: ImeUiState, onAction: (ChoiceAction) -> Unit) {
        val choices = state.nineKeyChoiceState
        if (choices.choices.isEmpty()) return
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
            if (choices.canStepBack) {
                Text("↶", color = textColor, fontSize = 16.sp,
                    modifier = Modifier.clickable { onAction(StepBackInputChoice(choices.revision)) }.padding(horizontal = 8.dp))
            }
            choices.choices.forEach { choice ->
                Text(choice.text, color = textColor, fontSize = 16.sp,
                    modifier = Modifier.clickable { onAction(SelectInputChoice(choices.revision, choice.id)) }.padding(horizontal = 8.dp))
            }
        }
    }

    @Composable
    fun t9Keys(onAction: (ChoiceAction) -> Unit) {
        t9Rows.forEachIndexed { row, keys ->
            keyRow {
                keys.forEach { (digit, letters) ->
                    key(letters) {
                        onAction(if (digit == "1") NumberKey else InputCodeEvent(digit[0].code, digit, KeyType.OTHER))
                    }
                }
                if (row == 0) key("⌫", function = true, repeat = true) { onAction(Navigation) }
            }
        }
    }

    @Composable
    fun strokeKeys(onAction: (ChoiceAction) -> Unit) {
        keyRow {
            strokeKeys.forEach { (digit, stroke) -> key(stroke) { onAction(InputCodeEvent(digit[0].code, digit, KeyType.STROKE)) } }
            key("⌫", function = true, repeat = true) { onAction(Navigation) }
        }
    }

    @Composable
    fun numberKeys(onAction: (ChoiceAction) -> Unit) {
        numberRows.forEachIndexed { row, digits ->
            keyRow {
                digits.forEach { digit -> key(digit.toString()) { onAction(CommitTextEvent(digit.toString(), KeyType.NUMBER)) } }
                if (row == 0) key("⌫", function = true, repeat = true) { onAction(Navigation) }
            }
        }
    }

    /** The bottom row: the first commit's BottomKeyRow (on the number keyboard its NumberBottomKeyRow), or on the emoji keyboard back (to returnMode), space and Enter. */
    @Composable
    fun bottomRow(
        mode: InputMethod, returnMode: InputMethod, enterLabel: String, onAction: (ChoiceAction) -> Unit,
        runtimeCallbacks: KeyboardRuntimeCallbacks? = null,
        onSpaceVoiceGesture: (SpaceVoiceGestureState) -> Unit = {},
        languageReturnMode: InputMethod = InputMethod.Pinyin26,
        handwritingExpanded: Boolean = false,
        enterAction: ChoiceAction = EnterAction,
    ) {
        // As the first commit's BottomKeyRow joins them: a tap on space types a space (with the key's feedback), a hold
        // talks until the finger lifts, and sliding a key's height away cancels.
        val feedback = LocalPressFeedback.current
        val talking = remember { mutableStateOf(false) }
        val typeSpace = { feedback(null, true); onAction(SpaceKey) }
        // Held, the overlay shows; slid away (about to cancel), its delete target lights up.
        val spaceGestureState = { gesture: VoiceGestureVisualState ->
            onSpaceVoiceGesture(
                if (gesture == VoiceGestureVisualState.Idle) SpaceVoiceGestureState()
                else SpaceVoiceGestureState(true, VoiceInputMode.DELETE.takeIf { gesture == VoiceGestureVisualState.Cancelling }, Offset.Unspecified.packedValue),
            )
        }
        val spaceGestures = Modifier.spaceVoiceGestures(
            LocalViewConfiguration.current.longPressTimeoutMillis, with(LocalDensity.current) { 44.dp.toPx() }, typeSpace,
            { runtimeCallbacks?.onVoiceInputStart?.invoke() }, { runtimeCallbacks?.onVoiceInputStop?.invoke() },
            { runtimeCallbacks?.onVoiceInputCancel?.invoke() }, spaceGestureState, { talking.value = it },
        )
        if (mode != InputMethod.Emoji) {
            // The first commit's BottomKeyRow: 符号, 123, comma and period beside space (not on the compact nine-key, stroke
            // and handwriting rows), the language key (中/英, 英/中; 半/全 in handwriting) and enter; on the number keyboard
            // 符号, back, 0, the decimal point and enter (NumberBottomKeyRow); its keys' widths fill the row.
            BoxWithConstraints(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                val d = LocalKeyboardDimens.current
                val fit = maxWidth / if (mode == InputMethod.Number) {
                    d.compactSymbolKeyWidth + d.sideKeyWidth * 2 + d.numberKeyWidth * 3 + d.compactEnterKeyWidth + d.bottomRowGap * 2
                } else if (mode == InputMethod.PinyinT9 || mode == InputMethod.Stroke || mode == InputMethod.Handwriting) {
                    d.compactSymbolKeyWidth + 112.dp * d.scale + d.compactSpaceKeyWidth + d.compactEnterKeyWidth + d.bottomRowGap * 4
                } else d.symbolKeyWidth * 2 + d.functionKeyWidth * 2 + d.punctuationKeyWidth * 2 + d.spaceKeyWidth + d.bottomRowGap * 6
                CompositionLocalProvider(LocalKeyboardDimens provides d.copy(
                    scale = d.scale * fit, bottomRowGap = d.bottomRowGap * fit, functionKeyWidth = d.functionKeyWidth * fit,
                    symbolKeyWidth = d.symbolKeyWidth * fit, compactSymbolKeyWidth = d.compactSymbolKeyWidth * fit,
                    punctuationKeyWidth = d.punctuationKeyWidth * fit, spaceKeyWidth = d.spaceKeyWidth * fit,
                    compactSpaceKeyWidth = d.compactSpaceKeyWidth * fit, compactEnterKeyWidth = d.compactEnterKeyWidth * fit,
                    numberKeyWidth = d.numberKeyWidth * fit, sideKeyWidth = d.sideKeyWidth * fit,
                )) {
                    BottomKeyRow(
                        mode, returnMode, languageReturnMode, KeyboardEnterKey(enterLabel, enterAction), LocalKeyboardSkin.current, LocalKeyVisuals.current,
                        true, LocalViewConfiguration.current.longPressTimeoutMillis.toInt(), with(LocalDensity.current) { 44.dp.toPx() },
                        { runtimeCallbacks?.onVoiceInputStart?.invoke() }, { runtimeCallbacks?.onVoiceInputStop?.invoke() },
                        { runtimeCallbacks?.onVoiceInputCancel?.invoke() }, spaceGestureState,
                        { runtimeCallbacks?.onHandwritingExpandedChange?.invoke(!handwritingExpanded) }, { onAction(SwitchKeyboard(it, false)) },
                    ) { if (it == KeyAction.CharacterInput(" ")) typeSpace() else onAction(it.toChoiceAction()) }
                }
            }
            return
        }
        // The emoji keyboard: back, space and enter.
        keyRow {
            key("返回", function = true, spec = keySpecFor(mode, BottomKeySlot.BACK)) { onAction(SwitchKeyboard(returnMode, false)) }
            key(if (talking.value) "松开 结束" else "空格", weight = 3f, gestures = spaceGestures, spec = keySpecFor(mode, BottomKeySlot.SPACE), onClick = typeSpace)
            key(enterLabel, function = true, weight = 1.5f, spec = keySpecFor(mode, BottomKeySlot.ENTER)) { onAction(EnterAction) }
        }
    }

    @Composable
    fun panelBar(
        panel: PanelType, onAction: (ChoiceAction) -> Unit, clipboard: ImeClipboardState = ImeClipboardState(),
        phraseGroups: List<PhraseGroupConfig> = emptyList(),
        voiceStatus: String? = null,
        runtimeCallbacks: KeyboardRuntimeCallbacks? = null,
        settings: UserSettings = UserSettings(),
        session: ClientSession = ClientSession(),
        onDefaultKeyboardChange: (InputMode2) -> Unit = {},
        onShowVoiceLanguages: () -> Unit = {},
        voiceVolume: () -> Float = { 0f },
        settingsMenu: List<KeyboardSettingsMenuItem> = menuItems,
        skinProfile: ResolvedKeyboardSkin? = null,
    ) {
        // The first commit's panel switch: the voice panel (holding its button runs the service's voice session, voiceStatus
        // is what it hears, its waveform the microphone's level; its language chip opens the voice-language dialog), the
        // settings panel (each item opens its app page; 键盘设置 the default-keyboard picker; no AI keyboard flags nor
        // developer login here), the clipboard panel (the history in the settings' layout, a tapped entry typed) and the
        // phrases panel (one group a page under its tabs; a tapped phrase is typed, its read control speaks it through
        // the service's onSpeakPhrase). The clipboard and phrases panels have their own back key.
        Box(Modifier.fillMaxWidth().height(if (panel == PanelType.Voice) 260.dp else 220.dp)) {
            ToolbarPanel(
                panel, LocalKeyboardSkin.current, skinProfile, LocalKeyboardDimens.current, LocalKeyVisuals.current, settings.voiceInputLanguage, true,
                voiceStatus?.let { KeyboardVoiceInputState(VoicePhase.LISTENING, it) } ?: KeyboardVoiceInputState(), voiceVolume,
                settings.clipboardLayout, settings.clipboardListeningEnabled, settings.clipboardHistoryLimit, clipboard.history,
                onShowVoiceLanguages, { runtimeCallbacks?.onVoiceInputStart?.invoke() }, { runtimeCallbacks?.onVoiceInputStop?.invoke() },
                { runtimeCallbacks?.onVoiceInputCancel?.invoke() }, { runtimeCallbacks?.onSpeakPhrase?.invoke(it) },
                settings.isPointReadingEnabled, "", { runtimeCallbacks?.onOpenAccessibilityReading?.invoke() },
                { runtimeCallbacks?.onPointReadingEnabledChange?.invoke(it) }, ArrayList(settingsMenu), settings.defaultKeyboard, false, false,
                onDefaultKeyboardChange, session, false, CustomerServiceConfig(), phraseGroups, { _, _ -> },
            ) { onAction(it.toChoiceAction()) }
        }
        if (panel == PanelType.Clipboard || panel == PanelType.Phrases) return
        keyRow { key("返回", function = true) { onAction(Chat) } }
    }

    @Composable
    private fun keyRow(content: @Composable RowScope.() -> Unit) {
        Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), content = content)
    }

    /** One key; a repeating key (delete) keeps acting while held after a long press; given gestures replace the tap (onClick stays its click action). */
    @Composable
    private fun RowScope.key(
        label: String,
        function: Boolean = false,
        weight: Float = 1f,
        repeat: Boolean = false,
        gestures: Modifier? = null,
        spec: AssetKey? = null,
        hint: String = "",
        options: LongPressSelectionSpec? = null,
        pointer: PointerCoordinator? = null,
        longPressDelay: Long = 400L,
        onOption: (String) -> Unit = {},
        onClick: () -> Unit,
    ) {
        // The first commit's skinned key (FigmaKey): the skin's style for the key (its own override by its skin id, else the
        // function or base style) gives its colours, border and corners, on the key surface with the key's own images.
        // Its hint shows above the label; with options, a long press offers them (LongPressSelectionKey).
        FigmaKey(
            label, Dp.Unspecified, LocalKeyboardSkin.current, LocalKeyVisuals.current, contentDescription = hint, keyboardHeight = 44.dp, isMain = function,
            translation = options, layoutAnimator = pointer, longPressDelay = longPressDelay, onLongPressSelect = onOption,
            repeatEnabled = repeat, modifier = Modifier.weight(weight), gestureModifier = gestures?.semantics(mergeDescendants = true) { onClick { onClick(); true } },
            assetKey = spec, onClick = onClick,
        )
    }
}

/** The bottom-row key places a skin may restyle, by their id in AssetKey ("mode.id"). */
enum class BottomKeySlot(val id: String) {
    SYMBOLS("symbols"), NUMBERS("numbers"), COMMA("comma"), SPACE("space"), PERIOD("period"),
    LANGUAGE_SWITCH("languageSwitch"), ENTER("enter"), BACK("back"), ZERO("zero"), DECIMAL("decimal"),
}

/** The keyboard's key sizes (NumberBottomKeyRow's worked example: side 60dp, number 80dp, space 160dp, gap 4dp). */
data class KeyboardDimens(
    val scale: Float = 1f,
    val rowHeight: Dp = 44.dp,
    val keyGap: Dp = 4.dp,
    val bottomRowHeight: Dp = 44.dp,
    val bottomRowGap: Dp = 4.dp,
    val functionKeyWidth: Dp = 48.dp,
    val symbolKeyWidth: Dp = 60.dp,
    val compactSymbolKeyWidth: Dp = 56.dp,
    val punctuationKeyWidth: Dp = 36.dp,
    val spaceKeyWidth: Dp = 160.dp,
    val compactSpaceKeyWidth: Dp = 140.dp,
    val compactEnterKeyWidth: Dp = 72.dp,
    val numberKeyWidth: Dp = 80.dp,
    val sideKeyWidth: Dp = 60.dp,
    val symbolGridHeight: Dp = 148.dp,
    // The size settings computeCandidateLayout works out from the width, font and height settings
    // (KeyboardLayoutMetrics' twelve values, in its order); the heights are in dp.
    val widthScale: Float = 1f,
    val keyTextSize: TextUnit = 20.sp,
    val functionTextSize: TextUnit = 18.sp,
    val hintTextSize: TextUnit = 12.sp,
    val maximumKeyTextSize: TextUnit = 20.sp,
    val maximumFunctionTextSize: TextUnit = 18.sp,
    val emphasizedKeyTextSize: TextUnit = 20.sp,
    val keyHeightDp: Float = 44f,
    val functionKeyHeightDp: Float = 44f,
    val candidateBarHeightDp: Float = 42f,
    val operationBarHeightDp: Float = 0f,
    val hintBarHeightDp: Float = 64f,
) {
    val keyHeight: Dp get() = keyHeightDp.dp
    val toolbarHeight: Dp get() = candidateBarHeightDp.dp
    val minKeyHeight: Dp get() = toolbarHeight
    val operationBarHeight: Dp get() = operationBarHeightDp.dp
    val keyMarginDp: Float get() = Dimens.textPadding

    /** The operation bar, the toolbar, the key margin and the key area (three rows, the bottom row, 16 + 8 + 8 + 10dp of gaps). */
    val totalHeightDp: Float
        get() = operationBarHeightDp + candidateBarHeightDp + keyMarginDp + 3 * keyHeightDp + 16f + 8f + 8f + functionKeyHeightDp + 10f
}

/** The key layer's name for LocalFontScale: one provided size set serves both. */
val LocalKeyboardDimens = LocalFontScale

/** The key label size: the skin's size, smaller on compact keys, not scaled again by the system font scale. */
fun keyLabelFontSize(compact: Boolean, fontSizeSp: Float, density: Density): TextUnit =
    ((if (compact) fontSizeSp * 0.85f else fontSizeSp) / density.fontScale).sp

/** A click with the keyboard's press feedback (sound and vibration as the settings say). */
@Composable
internal fun Modifier.hapticClickable(role: Role? = null, haptic: HapticLevel? = null, onClick: () -> Unit): Modifier =
    keyboardPressClickable(role = role, onClick = onClick)

/** The selected tab among tabs that may change, held by its key; once the tabs no longer hold it, their first. */
class TabSelection<T, K>(initial: T, private val keyOf: (T) -> K) {
    private var selectedKey by mutableStateOf(keyOf(initial))

    fun selectedIn(tabs: List<T>): T? = tabs.firstOrNull { keyOf(it) == selectedKey } ?: tabs.firstOrNull()

    fun select(tab: T) {
        selectedKey = keyOf(tab)
    }
}

/** One key of the key layer, drawn on the skin's key surface; width 0.dp leaves the width to modifier. */
@Composable
fun BasicKeyButton(
    label: String,
    width: Dp,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    modifier: Modifier = Modifier,
    height: Dp = LocalKeyboardDimens.current.rowHeight,
    isFunctionKey: Boolean = false,
    highlighted: Boolean = false,
    showBadge: Boolean = false,
    repeatable: Boolean = false,
    haptic: HapticLevel? = null,
    keySpec: AssetKey? = null,
    functionKey: FunctionKeyType? = null,
    icon: ImageVector? = null,
    iconOnly: Boolean = false,
    onLongPress: (() -> Unit)? = null,
    onClick: () -> Unit,
) {
    // The first commit's skinned key (FigmaKey) under the key layer's name: the skin's style for the key (its own by its
    // skin id, else the accent, function or base style) gives its colours; the badge stands over it.
    Box(modifier) {
        FigmaKey(
            label, if (width > 0.dp) width else Dp.Unspecified, skin, visuals, keyboardHeight = height, isMain = isFunctionKey,
            longPressEnabled = onLongPress != null, repeatEnabled = repeatable, onLongPress = onLongPress,
            modifier = if (width > 0.dp) Modifier else Modifier.fillMaxWidth(), isSelect = highlighted, assetKey = keySpec,
            icon = icon, onClick = onClick,
        )
        if (showBadge) Box(Modifier.align(Alignment.TopEnd).padding(4.dp).size(5.dp).background(skin.textColor, CircleShape))
    }
}

/** What the space key's hold-to-talk gesture shows: nothing, recording, or (dragged away) about to cancel. */
enum class VoiceGestureVisualState { Idle, Recording, Cancelling }

/**
 * The space key's gestures: a tap types a space; held for holdDelayMs it starts voice input, which ends on release,
 * or is cancelled when the finger is released more than cancelDistance pixels away.
 */
fun Modifier.spaceVoiceGestures(
    holdDelayMs: Long,
    cancelDistance: Float,
    onTap: () -> Unit,
    onVoiceInputStart: () -> Unit,
    onVoiceInputStop: () -> Unit,
    onVoiceInputCancel: () -> Unit,
    onGestureStateChange: (VoiceGestureVisualState) -> Unit,
    onActiveChange: (Boolean) -> Unit,
): Modifier = pointerInput(holdDelayMs, cancelDistance) {
    awaitEachGesture {
        val down = awaitFirstDown()
        var ended = false
        val up = withTimeoutOrNull(holdDelayMs) { waitForUpOrCancellation().also { ended = true } }
        if (up != null) {
            up.consume()
            onTap()
            return@awaitEachGesture
        }
        if (ended) return@awaitEachGesture
        onActiveChange(true)
        onGestureStateChange(VoiceGestureVisualState.Recording)
        onVoiceInputStart()
        var cancelling = false
        while (true) {
            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
            val away = (change.position - down.position).getDistance() > cancelDistance
            if (away != cancelling) {
                cancelling = away
                onGestureStateChange(if (away) VoiceGestureVisualState.Cancelling else VoiceGestureVisualState.Recording)
            }
            if (!change.pressed) break
        }
        if (cancelling) onVoiceInputCancel() else onVoiceInputStop()
        onGestureStateChange(VoiceGestureVisualState.Idle)
        onActiveChange(false)
    }
}

/** The service's action for a key layer action. */
fun KeyAction.toChoiceAction(): ChoiceAction = when (this) {
    is KeyAction.CharacterInput -> CommitTextEvent(text, KeyType.SYMBOL)
    is KeyAction.CommitEmoji -> CommitTextEvent(emoji, KeyType.EMOJI)
    KeyAction.Delete -> Navigation
    KeyAction.Newline -> CommitTextEvent("\n", KeyType.OTHER)
    KeyAction.OpenNumberInput -> SwitchKeyboard(InputMethod.Number, false)
    KeyAction.SymbolsToggle -> SwitchKeyboard(InputMethod.Symbols, false)
    is KeyAction.SwitchInputMode -> SwitchKeyboard(mode, false)
    is KeyAction.EditorAction -> EnterAction
    else -> this as ChoiceAction
}

/** The space key's face without a label: a short bar in the skin's label colour. */
@Composable
internal fun KeyPlaceholder() {
    Box(Modifier.size(28.dp, 3.dp).background(KeyboardKeyLayouts.LocalKeyboardSkin.current.labelColor, RoundedCornerShape(2.dp)))
}
