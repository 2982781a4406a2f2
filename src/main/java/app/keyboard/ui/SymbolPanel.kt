/*
 * Draws the keyboard's bottom key rows, an emoji panel with tabs, and a paged symbol keyboard in
 * Compose. Every key is a BasicKeyButton whose click sends a KeyAction through the caller's
 * onAction. BottomKeyRow hands Number mode to NumberBottomKeyRow, and both rows end with the
 * shared BottomEnterKey. Sizes come from LocalKeyboardDimens.current, so these composables must
 * run under a provider of that local. The only local state is the selected tab or symbol category
 * and the space key's voice flag, each kept with remember and changed only by this file's click
 * handlers.
 */
package app.keyboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Backspace
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.config2.EmojiTabConfig
import app.keyboard.feedback.HapticLevel
import app.dispatch.InputMethod
import app.keyboard.input.KeyAction
import app.keyboard.key.FunctionKeyType
import app.keyboard.layout.keySpecFor
import app.ui.Dimens
import app.ui.KeyboardSkin
import app.keyboard.theme.scaledLineHeight


/**
 * Enter key used by both bottom rows. A tap sends whatever action the current enterKey carries,
 * while a long press always sends KeyAction.Newline, so the user can break a line even when Enter
 * is bound to an editor action.
 */
@Composable
fun BottomEnterKey(
        enterKey: KeyboardEnterKey,
        mode: InputMethod,
        width: Dp,
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        onAction: (KeyAction) -> Unit
) {
    // Only an editor action, such as one the editor asks for in place of a newline, lights up the
    // key.
    val highlighted = enterKey.action is KeyAction.EditorAction
    // Keying on the highlight flag makes Compose drop the button's remembered state and build it
    // again whenever the highlight changes.
    key(highlighted) {
        // The click lambda is remembered against both onAction and enterKey, so a new enter
        // configuration replaces the lambda instead of keeping the old action.
        BasicKeyButton(
                label = enterKey.label,
                width = width,
                skin = skin,
                visuals = visuals,
                highlighted = highlighted,
                height = LocalKeyboardDimens.current.bottomRowHeight,
                isFunctionKey = true,
                onLongPress = remember(onAction) { { onAction(KeyAction.Newline) } },
                keySpec = keySpecFor(mode, BottomKeySlot.ENTER),
                functionKey = FunctionKeyType.ENTER,
                onClick = remember(onAction, enterKey) { { onAction(enterKey.action) } }
        )
    }
}

/**
 * Lays out the bottom row for every mode except Number. Three modes (PinyinT9, Stroke,
 * Handwriting) use compact widths and leave out the comma and period keys. The space key doubles
 * as a hold-to-talk trigger.
 */
@Composable
fun BottomKeyRow(
        currentMode: InputMethod,
        returnMode: InputMethod,
        languageReturnMode: InputMethod,
        enterKey: KeyboardEnterKey,
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        showLanguageIcon: Boolean,
        voiceHoldDelayMs: Int,
        voiceCancelDistance: Float,
        onVoiceInputStart: () -> Unit,
        onVoiceInputStop: () -> Unit,
        onVoiceInputCancel: () -> Unit,
        onSpaceVoiceGestureStateChange: (VoiceGestureVisualState) -> Unit,
        onHandwritingDisplayToggle: () -> Unit,
        onLanguageSwitch: (InputMethod) -> Unit,
        onAction: (KeyAction) -> Unit
) {
    // Number mode has a layout of its own, and the early return means none of the state below is
    // created for it.
    if (currentMode == InputMethod.Number) {
        NumberBottomKeyRow(
                returnMode = returnMode,
                enterKey = enterKey,
                skin = skin,
                visuals = visuals,
                showLanguageIcon = showLanguageIcon,
                onAction = onAction
        )
        return
    }

    // These modes use the compact key widths and have no separate punctuation keys.
    val isTP26CompatibleMode =
            currentMode == InputMethod.PinyinT9 ||
                    currentMode == InputMethod.Stroke ||
                    currentMode == InputMethod.Handwriting

    // Keyed on the mode, so switching modes resets the voice-active flag to false instead of
    // carrying an active press over.
    val isSpaceVoiceActive = remember(currentMode) { mutableStateOf(false) }
    // English gets the ASCII comma and period. Every other mode gets the full-width comma and the
    // ideographic full stop.
    val (leftPunct, rightPunct) =
            if (currentMode == InputMethod.English) ("," to ".") else ("，" to "。")
    // Dimensions are read once here and shared by every key in the row.
    val d = LocalKeyboardDimens.current

    // Keys are spaced by the bottom-row gap and top-aligned, so keys of different heights line up
    // along their top edges.
    Row(
            modifier = Modifier.fillMaxWidth().height(d.bottomRowHeight),
            horizontalArrangement = Arrangement.spacedBy(d.bottomRowGap),
            verticalAlignment = Alignment.Top
    ) {
        // Symbols key. It is narrower in the compact modes, and its badge follows
        // showLanguageIcon.
        BasicKeyButton(
                label = "符号",
                width = if (isTP26CompatibleMode) d.compactSymbolKeyWidth else d.symbolKeyWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                isFunctionKey = true,
                showBadge = showLanguageIcon,
                haptic = HapticLevel.LIGHT,
                keySpec = keySpecFor(currentMode, BottomKeySlot.SYMBOLS),
                functionKey = FunctionKeyType.SYMBOLS,
                onClick = remember(onAction) { { onAction(KeyAction.SymbolsToggle) } }
        )

        // In the compact modes this key gets 56 dp multiplied by the keyboard scale. In other
        // modes it gets the standard function-key width.
        BasicKeyButton(
                label = "123",
                width = if (isTP26CompatibleMode) 56.dp * d.scale else d.functionKeyWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                isFunctionKey = true,
                haptic = HapticLevel.LIGHT,
                keySpec = keySpecFor(currentMode, BottomKeySlot.NUMBERS),
                functionKey = FunctionKeyType.NUMBERS,
                onClick = remember(onAction) { { onAction(KeyAction.OpenNumberInput) } }
        )

        // The comma key exists only outside the compact modes, so those modes have two fewer keys
        // in this row.
        if (!isTP26CompatibleMode) {
            BasicKeyButton(
                    label = leftPunct,
                    width = d.punctuationKeyWidth,
                    skin = skin,
                    visuals = visuals,
                    height = d.bottomRowHeight,
                    keySpec = keySpecFor(currentMode, BottomKeySlot.COMMA),
                    onClick = remember(onAction, leftPunct) {
                        {
                            onAction(
                                    KeyAction.CharacterInput(leftPunct)
                            )
                        }
                    }
            )
        }

        // The space key's taps and holds are both handled by the gesture modifier. A tap commits a
        // single space as character input. The voice callbacks are passed through unchanged, and
        // onActiveChange writes the gesture's active state back into isSpaceVoiceActive, which
        // feeds the enabled flag.
        holdToTalkSpaceKey(
                width = if (isTP26CompatibleMode) d.compactSpaceKeyWidth else d.spaceKeyWidth,
                skin = skin,
                visuals = visuals,
                spaceKey = keySpecFor(currentMode, BottomKeySlot.SPACE),
                enabled = isSpaceVoiceActive.value,
                modifier =
                        Modifier.spaceVoiceGestures(
                                holdDelayMs = voiceHoldDelayMs.toLong(),
                                cancelDistance = voiceCancelDistance,
                                onTap = remember(onAction) { { onAction(KeyAction.CharacterInput(" ")) } },
                                onVoiceInputStart = onVoiceInputStart,
                                onVoiceInputStop = onVoiceInputStop,
                                onVoiceInputCancel = onVoiceInputCancel,
                                onGestureStateChange = onSpaceVoiceGestureStateChange,
                                onActiveChange = remember(isSpaceVoiceActive) {
                                    { active: Boolean -> isSpaceVoiceActive.value = active }
                                }
                        )
        )

        // The period key mirrors the comma key and is likewise left out in the compact modes.
        if (!isTP26CompatibleMode) {
            BasicKeyButton(
                    label = rightPunct,
                    width = d.punctuationKeyWidth,
                    skin = skin,
                    visuals = visuals,
                    height = d.bottomRowHeight,
                    keySpec = keySpecFor(currentMode, BottomKeySlot.PERIOD),
                    onClick = remember(onAction, rightPunct) {
                        {
                            onAction(
                                    KeyAction.CharacterInput(rightPunct)
                            )
                        }
                    }
            )
        }

        // The label reflects what the key does in each mode. In Handwriting it toggles a display
        // setting rather than switching language.
        val languageLabel =
                when (currentMode) {
                    InputMethod.Handwriting -> "半/全"
                    InputMethod.English -> "英/中"
                    else -> "中/英"
                }
        // Gets the same width rule as the 123 key, so the two function keys stay symmetric.
        BasicKeyButton(
                label = languageLabel,
                width = if (isTP26CompatibleMode) 56.dp * d.scale else d.functionKeyWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                isFunctionKey = true,
                haptic = HapticLevel.LIGHT,
                keySpec = keySpecFor(currentMode, BottomKeySlot.LANGUAGE_SWITCH),
                functionKey = FunctionKeyType.LANGUAGE_SWITCH,
                onClick = remember(currentMode, onHandwritingDisplayToggle, onLanguageSwitch, languageReturnMode) {
                    {
                        // Handwriting toggles the handwriting display. English returns to
                        // languageReturnMode. Any other mode, for example PinyinT9, switches to
                        // English. The remember keys include all four inputs so a stale mode is
                        // never captured.
                        when (currentMode) {
                            InputMethod.Handwriting -> onHandwritingDisplayToggle()
                            InputMethod.English -> onLanguageSwitch(languageReturnMode)
                            else -> onLanguageSwitch(InputMethod.English)
                        }
                    }
                }
        )

        // Outside the compact modes, Enter reuses the symbols key width, so both ends of the row
        // match.
        BottomEnterKey(
                enterKey = enterKey,
                mode = currentMode,
                width = if (isTP26CompatibleMode) d.compactEnterKeyWidth else d.symbolKeyWidth,
                skin = skin,
                visuals = visuals,
                onAction = onAction
        )
    }
}

/**
 * Emoji panel: a row of tab titles followed by the emojis of the selected tab. Tabs are told apart
 * by their source string.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EmojiKeys(
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        tabs: List<EmojiTabConfig>,
        onAction: (KeyAction) -> Unit,
) {
    // An empty tab list falls back to emojiTabs, so resolvedTabs.first() below has a tab to start
    // from.
    val resolvedTabs = tabs.ifEmpty { emojiTabs }
    // Remembered with no keys, so the selection is created once with the first resolved tab and
    // survives later changes to the tabs argument.
    val selection =
            remember { TabSelection(resolvedTabs.first(), { tab: EmojiTabConfig -> tab.source }) }
    // requireNotNull throws IllegalArgumentException if selectedIn yields null for the current tab
    // list.
    val currentTab = requireNotNull(selection.selectedIn(resolvedTabs))
    // The selected tab's source string drives both the emoji list and which title is shown in
    // bold.
    val selectedSource = currentTab.source

    // Each emoji list is built once per source. A source not matched here gets the same default
    // list as "recent". Every list holds eight emojis.
    val emojis =
            remember(selectedSource) {
                when (selectedSource) {
                    "smileys" ->
                            listOf(
                                    "😀",
                                    "😃",
                                    "😄",
                                    "😁",
                                    "😆",
                                    "😉",
                                    "😊",
                                    "😎"
                            )
                    "people" ->
                            listOf("👋", "👌", "👍", "👎", "🙏", "💅", "🙋", "🤝")
                    "nature" ->
                            listOf("☀️", "🌙", "⭐", "🌧️", "🌈", "🔥", "🌸", "🍀")
                    "activity" ->
                            listOf("🎉", "🎈", "🎂", "🎵", "🏆", "⚽", "🎮", "🚗")
                    "recent" ->
                            listOf("😀", "😂", "😍", "👍", "🙏", "🎉", "❤️", "🔥")
                    "hot" ->
                            listOf("🤣", "🥰", "😘", "👏", "💪", "✨", "💯", "🎁")
                    else ->
                            listOf("😀", "😂", "😍", "👍", "🙏", "🎉", "❤️", "🔥")
                }
            }

    // Tabs first, then the emojis of the selected tab.
    Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // A tab title is bold when its source matches the selected one, so two tabs sharing a
        // source would both appear bold. Clicking a title hands the tab to the selection.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            resolvedTabs.forEach { tab ->
                Text(
                        text = tab.title,
                        modifier = Modifier.clickable { selection.select(tab) },
                        fontWeight = if (tab.source == selectedSource) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
        // Emoji keys are a fixed 48 dp wide and do not scale. They wrap onto new lines as the
        // width runs out, and each click commits the emoji as a CommitEmoji action.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            emojis.forEach { emoji ->
                BasicKeyButton(
                        label = emoji,
                        width = 48.dp,
                        skin = skin,
                        visuals = visuals,
                        onClick = { onAction(KeyAction.CommitEmoji(emoji)) }
                )
            }
        }
    }
}

/** A panel whose input is switched off in the settings: its message in place of its keys. */
@Composable
fun DisabledPanelMessage(message: String, skin: KeyboardSkin) {
    // The message is centred in the whole panel and drawn in the skin's text colour at 70%
    // opacity.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message, color = skin.textColor.copy(alpha = 0.7f))
    }
}

/**
 * One tab in the symbol keyboard's category strip. The selected state shows as a background fill
 * and full text opacity. It is also exposed through semantics with Role.Tab, so accessibility
 * services announce it as a selected tab.
 */
@Composable
fun SymbolCategoryButton(
        category: SymbolCategory,
        selected: Boolean,
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        modifier: Modifier,
        haptic: HapticLevel?,
        onClick: () -> Unit
) {
    // The padding comes before clip and background, so the highlight is a key-shaped block set
    // inside the full-height slot rather than filling it.
    Box(
            modifier =
                    modifier
                            .fillMaxHeight()
                            .padding(horizontal = 4.dp, vertical = 5.dp)
                            .clip(visuals.keyShape)
                            .background(
                                    if (selected) {
                                        // Only the selected tab gets a fill. The other tabs stay
                                        // transparent over the panel.
                                        skin.selectedBackground
                                    } else {
                                        Color.Transparent
                                    }
                            )
                            .semantics {
                                this.selected = selected
                            }
                            .hapticClickable(role = Role.Tab, haptic = haptic, onClick = onClick),
            contentAlignment = Alignment.Center
    ) {
        // Labels are held to one line. Unselected labels are drawn at 65% opacity. The line height
        // is 1.2 times the same computed font size.
        Text(
                text = category.label,
                color =
                        skin.textColor.copy(
                                alpha = if (selected) 1f else 0.65f
                        ),
                fontSize = keyLabelFontSize(true, visuals.fontSizeSp, LocalDensity.current),
                lineHeight = scaledLineHeight(
                        keyLabelFontSize(true, visuals.fontSizeSp, LocalDensity.current),
                        1.2f
                ),
                fontWeight =
                        if (visuals.boldLabels) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
                maxLines = 1
        )
    }
}

/**
 * One row of symbol keys that share the width equally. Each key has width 0 dp and weight 1, so
 * ten symbols and a key gap g give each key (rowWidth − 9g) / 10. A shorter list gives wider keys,
 * and an empty list leaves an empty row of the standard height.
 */
@Composable
fun SymbolKeyRow(
    symbols: List<String>,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    onSymbol: (String) -> Unit,
) {
    val d = LocalKeyboardDimens.current
    Row(
            modifier =
                    Modifier
                            .fillMaxWidth()
                            .height(d.rowHeight),
            horizontalArrangement = Arrangement.spacedBy(d.keyGap),
            verticalAlignment = Alignment.Top
    ) {
        // The click lambda is remembered against the symbol, so a new symbol in the same position
        // gets a fresh lambda instead of committing the old one.
        symbols.forEach { symbol ->
            BasicKeyButton(
                    label = symbol,
                    width = 0.dp,
                    skin = skin,
                    visuals = visuals,
                    modifier = Modifier.weight(1f),
                    onClick = remember(onSymbol, symbol) { { onSymbol(symbol) } }
            )
        }
    }
}

/**
 * Bottom row for Number mode. From left to right it has the symbols key, a key that returns to the
 * previous mode, zero, decimal point, and Enter.
 */
@Composable
fun NumberBottomKeyRow(
        returnMode: InputMethod,
        enterKey: KeyboardEnterKey,
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        showLanguageIcon: Boolean,
        onAction: (KeyAction) -> Unit
) {
    // Dimensions are read once here and shared by every key in this row.
    val d = LocalKeyboardDimens.current

    // The return and decimal keys share the width left beside the zero key.
    val edgeWidth = d.sideKeyWidth
    val keyGap = d.bottomRowGap
    val numberBlockWidth = d.numberKeyWidth * 3
    // The two sides plus the three-column number block make up the span. Taking away the zero key
    // and two gaps and halving the rest gives the width of each flanking key. For example, sides
    // of 50 dp, number keys of 80 dp, zero at 120 dp and a gap of 4 dp give (100 + 240 − 120 − 8)
    // / 2 = 106 dp.
    val zeroAndDotWidth = (edgeWidth * 2f + numberBlockWidth - d.spaceKeyWidth - keyGap * 2f) / 2f

    Row(
            modifier = Modifier.fillMaxWidth().height(d.bottomRowHeight),
            horizontalArrangement = Arrangement.spacedBy(keyGap),
            verticalAlignment = Alignment.Top
    ) {
        BasicKeyButton(
                label = "符号",
                width = d.compactSymbolKeyWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                isFunctionKey = true,
                showBadge = showLanguageIcon,
                haptic = HapticLevel.LIGHT,
                keySpec = keySpecFor(InputMethod.Number, BottomKeySlot.SYMBOLS),
                functionKey = FunctionKeyType.SYMBOLS,
                onClick = remember(onAction) { { onAction(KeyAction.SymbolsToggle) } }
        )

        // Switches back to returnMode. The lambda is remembered against returnMode, so a changed
        // return target takes effect.
        BasicKeyButton(
                label = "返回",
                width = zeroAndDotWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                isFunctionKey = true,
                haptic = HapticLevel.LIGHT,
                keySpec = keySpecFor(InputMethod.Number, BottomKeySlot.BACK),
                onClick = remember(onAction, returnMode) { { onAction(KeyAction.SwitchInputMode(returnMode)) } }
        )

        // The zero key borrows the space key's width.
        BasicKeyButton(
                label = "0",
                width = d.spaceKeyWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                keySpec = keySpecFor(InputMethod.Number, BottomKeySlot.ZERO),
                onClick = remember(onAction) { { onAction(KeyAction.CharacterInput("0")) } }
        )

        // The decimal point uses the same width as the return key on the other side of zero.
        BasicKeyButton(
                label = ".",
                width = zeroAndDotWidth,
                skin = skin,
                visuals = visuals,
                height = d.bottomRowHeight,
                keySpec = keySpecFor(InputMethod.Number, BottomKeySlot.DECIMAL),
                onClick = remember(onAction) { { onAction(KeyAction.CharacterInput(".")) } }
        )

        // Enter always uses the compact width here.
        BottomEnterKey(
                enterKey = enterKey,
                mode = InputMethod.Number,
                width = d.compactEnterKeyWidth,
                skin = skin,
                visuals = visuals,
                onAction = onAction
        )
    }
}

/**
 * Symbol keyboard. It shows three rows from the selected category, plus a bottom strip with a key
 * back to returnMode and the category tabs. The category starts as English.
 */
@Composable
fun SymbolKeyboard(
        skin: KeyboardSkin,
        visuals: KeyVisuals,
        returnMode: InputMethod,
        showLanguageIcon: Boolean,
        onAction: (KeyAction) -> Unit
) {
    // Keyed on showLanguageIcon, so the category resets to English whenever that flag changes.
    // This also clears an Emoji selection when the Emoji tab is hidden.
    var selectedSymbolCategory by remember(showLanguageIcon) {
        mutableStateOf(SymbolCategory.English)
    }
    // The when is used as an expression, so it must cover every SymbolCategory, and adding a
    // category will not compile until it has a list here.
    val symbols = when (selectedSymbolCategory) {
        SymbolCategory.Chinese -> chineseSymbols
        SymbolCategory.English -> asciiSymbols
        SymbolCategory.Brackets -> brackets
        SymbolCategory.Currency -> currencySymbols
        SymbolCategory.Math -> mathSymbols
        SymbolCategory.ChineseNumerals -> chineseNumerals
        SymbolCategory.CircledNumbers -> circledNumbers
        SymbolCategory.Marks -> markSymbols
        SymbolCategory.Emoji -> emojiSymbols
    }
    // Emoji symbols are committed as CommitEmoji and all other symbols as CharacterInput. Each
    // branch remembers its own lambda.
    val onSymbol: (String) -> Unit =
            if (selectedSymbolCategory == SymbolCategory.Emoji) {
                remember(onAction) { { symbol: String -> onAction(KeyAction.CommitEmoji(symbol)) } }
            } else {
                remember(onAction) { { symbol: String -> onAction(KeyAction.CharacterInput(symbol)) } }
            }
    val d = LocalKeyboardDimens.current
    // The symbol grid and the category strip are stacked with the large margin between them.
    Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(Dimens.marginLarge.dp),
    ) {
        // Three rows of the selected category: 10, 10 and 6 symbols.
        Column(
                modifier =
                        Modifier.fillMaxWidth()
                                .height(d.symbolGridHeight),
                verticalArrangement = Arrangement.spacedBy(Dimens.marginLarge.dp)
        ) {
            // The first row shows list items 0 to 9.
            SymbolKeyRow(
                    symbols = symbols.take(10),
                    skin = skin,
                    visuals = visuals,
                    onSymbol = onSymbol
            )
            // The second row shows items 10 to 19. A list shorter than 11 items leaves this row
            // empty.
            SymbolKeyRow(
                    symbols = symbols.drop(10).take(10),
                    skin = skin,
                    visuals = visuals,
                    onSymbol = onSymbol
            )
            // The third row puts the 123 and delete keys around the remaining symbols. Those two
            // keys have weight 1.25 each, so with six symbols the total weight is 8.5.
            Row(
                    modifier = Modifier.fillMaxWidth().height(d.rowHeight),
                    horizontalArrangement = Arrangement.spacedBy(d.keyGap),
                    verticalAlignment = Alignment.Top
            ) {
                // Opens number input, the same action as the 123 key in the main bottom row.
                BasicKeyButton(
                        label = "123",
                        width = 0.dp,
                        skin = skin,
                        visuals = visuals,
                        isFunctionKey = true,
                        modifier = Modifier.weight(1.25f),
                        haptic = HapticLevel.LIGHT,
                        functionKey = FunctionKeyType.NUMBERS,
                        onClick = remember(onAction) { { onAction(KeyAction.OpenNumberInput) } }
                )
                // Shows items 20 to 25, so anything after the 26th item is never displayed. A list
                // of 23 would give three keys here.
                symbols.drop(20).take(6).forEach { symbol ->
                    BasicKeyButton(
                            label = symbol,
                            width = 0.dp,
                            skin = skin,
                            visuals = visuals,
                            modifier = Modifier.weight(1f),
                            onClick = remember(onSymbol, symbol) { { onSymbol(symbol) } }
                    )
                }
                // Delete is marked repeatable and shows a backspace icon. Each repeat sends
                // KeyAction.Delete.
                BasicKeyButton(
                        label = "退格",
                        width = 0.dp,
                        skin = skin,
                        visuals = visuals,
                        isFunctionKey = true,
                        repeatable = true,
                        modifier = Modifier.weight(1.25f),
                        functionKey = FunctionKeyType.DELETE,
                        icon = Icons.AutoMirrored.Rounded.Backspace,
                        onClick = remember(onAction) { { onAction(KeyAction.Delete) } }
                )
            }
        }
        // Bottom strip, with its own fixed 4 dp spacing rather than the bottom-row gap.
        Row(
                modifier = Modifier.fillMaxWidth().height(d.bottomRowHeight),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
        ) {
            // Icon-only key that switches back to returnMode. It is a fixed 56 dp wide with no
            // scaling.
            BasicKeyButton(
                    label = "返回",
                    width = 56.dp,
                    skin = skin,
                    visuals = visuals,
                    height = d.bottomRowHeight,
                    isFunctionKey = true,
                    modifier = Modifier.width(56.dp),
                    haptic = HapticLevel.LIGHT,
                    iconOnly = true,
                    icon = Icons.AutoMirrored.Rounded.ArrowBack,
                    onClick = remember(onAction, returnMode) { { onAction(KeyAction.SwitchInputMode(returnMode)) } }
            )
            // Weight 1 gives the category strip whatever width the back key leaves. Horizontal
            // scrolling lets the tabs run past that width.
            Row(
                    modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
            ) {
                // Categories appear in enum declaration order, and Emoji is listed only when
                // showLanguageIcon is true. Clicking a tab writes the state, which recomposes the
                // grid with that category's list.
                SymbolCategory.entries
                        .filter { showLanguageIcon || it != SymbolCategory.Emoji }
                        .forEach { category ->
                            SymbolCategoryButton(
                                    category = category,
                                    selected = category == selectedSymbolCategory,
                                    skin = skin,
                                    visuals = visuals,
                                    modifier = Modifier.widthIn(min = 48.dp),
                                    haptic = HapticLevel.LIGHT,
                                    onClick = { selectedSymbolCategory = category }
                            )
                        }
            }
        }
    }
}
