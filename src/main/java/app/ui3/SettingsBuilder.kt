/*
 * Turns stored user settings and runtime content into one KeyboardRuntimeConfig for the keyboard.
 * buildSettings picks the skin entry and reads layout and typography numbers from its document,
 * using fixed fallbacks when parts are missing. It maps the enabled input modes to ASR engines and
 * folds smooth mode into the animation flags. It then passes everything by position to the config
 * constructor. toPhraseItems turns sidebar symbol entries into the items of the two prefix symbol
 * groups. Nothing is cached: each call rebuilds the config from the receiver and its arguments.
 */
package app.ui3

import builtin.builtInSkins
import app.speech.InputMode2
import app.keyboard.ui.AiReplyState
import app.keyboard.ui.AnimationStrength
import app.keyboard.ui.KeyboardMemberState
import app.keyboard.ui.KeyboardPrefixSymbolGroup
import app.keyboard.ui.KeyboardPrefixSymbolItem
import app.keyboard.ui.KeyboardRuntimeConfig
import app.keyboard.ui.KeyboardVoiceInputState
import app.settings.backup.AsrEngine
import app.settings.backup.KeyboardPressAnimationLevel
import app.settings.backup.KeyboardSize
import app.settings.backup.SideSymbolEntry
import app.settings.backup.UserSettings
import app.skin.SkinCatalog
import app.ui.KeyboardSkin
import app.ui.resolveKeyboardSkin

/**
 * The input modes and the shortcut flag come from the caller, not from stored settings. Several
 * config slots get literal true values or freshly built empty state objects.
 */
internal fun UserSettings.buildSettings(
    content: KeyboardRuntimeContent,
    inputModes: Set<InputMode2>,
    keyboardShortcutEnabled: Boolean,
    skinCatalog: SkinCatalog,
    defaultSkin: KeyboardSkin
): KeyboardRuntimeConfig {
    // A new instance is made on every call, so each config gets its own voice state object.
    val voiceInputState = KeyboardVoiceInputState()

    // Resolve skin: requested id, then "light-default", then the first built-in skin
    val skinId = keyboardSkinId.trim()
    // The id is trimmed so stray whitespace still matches.
    val resolvedSkin = skinCatalog.skins.firstOrNull { it.id == skinId }
        ?: skinCatalog.skins.firstOrNull { it.id == "light-default" }
        ?: builtInSkins().first()
    // Null when the skin has no document; every value below derived from skinDoc then takes its
    // fallback.
    val skinDoc = resolvedSkin.document
    // The palette as the keyboard shows it (the skin's document, or the default skin without one); without a
    // document, height, font size, margins and radius fall back to 100, 100, 0 and 8.
    val skin = skinCatalog.resolveKeyboardSkin(keyboardSkinId, defaultSkin)
    val typo = skinDoc?.typography
    val keyboardHeightPercent = skinDoc?.layout?.keyboardHeightPercent ?: 100

    // Passed through as stored, whether or not its matching mode appears in inputModes.
    val selectedAsrProvider = asrProvider
    // LinkedHashSet keeps the order of inputModes and drops duplicates, so the two Aliyun lanes
    // yield one ALIYUN_NUI_ASR entry.
    val enabledAsrProviders = inputModes
        .mapTo(LinkedHashSet()) { mode ->
            when (mode) {
                // This when produces a value, so it must cover every InputMode2; adding a mode
                // without a branch here stops compilation.
                InputMode2.XUNFEI_ASR -> AsrEngine.XUNFEI_ASR
                InputMode2.XUNFEI_RTASR -> AsrEngine.XUNFEI_RTASR
                InputMode2.TENCENT_ASR -> AsrEngine.TENCENT_ASR
                InputMode2.ALIYUN_ASR -> AsrEngine.ALIYUN_NUI_ASR
                InputMode2.ALIYUN_NUI_ASR -> AsrEngine.ALIYUN_NUI_ASR
            }
        }
    val usedLanguageMode = halfWidthSymbolsMode
    // A weight of 600 or more counts as bold, so 600 gives true and 500 gives false; missing
    // typography gives false.
    val boldFont = typo != null && typo.weight >= 600
    val sharedFontSize = typo?.sizePercent ?: 100
    // Performance (smooth) mode turns off key balloons and press animations
    val performanceMode = keyboardSmoothModeEnabled
    // The level is still computed in smooth mode, even though the press animation flag is then
    // off.
    val pressAnimationLevel = when (keyboardPressAnimationLevel) {
        KeyboardPressAnimationLevel.LIGHT -> AnimationStrength.LIGHT
        KeyboardPressAnimationLevel.HEAVY -> AnimationStrength.BOUNCY
    }
    // Without layout data both insets are 0; toInt cuts fractions toward zero, so 2.7 becomes 2.
    val keyHorizontalInset = skinDoc?.layout?.keyInsetHorizontalDp?.toInt() ?: 0
    val keyVerticalInset = skinDoc?.layout?.keyInsetVerticalDp?.toInt() ?: 0
    // Missing key styles or base radius leave the default corner radius of 8.
    val keyRadiusDp = skinDoc?.keyStyles?.base?.radiusDp?.toInt() ?: 8

    val candidateLayout = clipboardLayout

    // The when covers all three KeyboardSize values, so it needs no else branch.
    val symbolPanelSlideInsMs = when (symbolSlideUpMode) {
        KeyboardSize.FAST -> 250L
        KeyboardSize.MEDIUM -> 400L
        KeyboardSize.SLOW -> 600L
    }
    // The pinyin sidebar group always comes first and the number sidebar group second, each built
    // from its own stored list.
    val prefixSymbolGroups = listOf(
        KeyboardPrefixSymbolGroup(
            "拼音侧边",
            sidebarPinyinSymbols.toPhraseItems()
        ),
        KeyboardPrefixSymbolGroup(
            "数字侧边",
            sidebarNumberSymbols.toPhraseItems()
        )
    )

    // Arguments follow KeyboardRuntimeConfig's declaration order
    return KeyboardRuntimeConfig(
        true,
        true,
        AiReplyState(),
        KeyboardMemberState(emptyList(), emptyList(), false, null, false, "", true, true, null),
        skin,
        resolvedSkin,
        candidateTextSize,
        keyboardHeightPercent,
        selectedAsrProvider,
        enabledAsrProviders,
        voiceInputState,
        voiceInputLanguage,
        content.voiceInputLanguages,
        "系统默认",
        usedLanguageMode,
        soundVolume,
        vibrationAmplitude,
        longPressTimeoutMs,
        keyboardBalloonEnabled && !performanceMode,
        boldFont,
        sharedFontSize,
        keyboardPressAnimationEnabled && !performanceMode,
        !performanceMode,
        pressAnimationLevel,
        true,
        keyHorizontalInset,
        keyVerticalInset,
        keyRadiusDp,
        candidateLayout,
        clipboardListeningEnabled,
        clipboardHistoryLimit,
        content.clipboardItems,
        content.clipboardSuggestion,
        content.clipboardSuggestionTimestampMillis,
        sidebarSymbolsEnabled,
        imeFeedbackEnabled,
        keyboardShortcutEnabled,
        pointReadingEnabled,
        content.settingsMenu.items,
        content.emojiTabs.tabs,
        emojiInputEnabled,
        keyboardSymbolEnabled,
        symbolPanelSlideInsMs,
        content.voiceInputEnabled && isPrivacyAgreementAcceptedCurrent,
        content.voiceReadingEnabled,
        true,
        handwritingStrokeWidth,
        handwritingRecognitionMs,
        handwritingExpanded,
        content.session,
        true,
        content.customerServiceConfig,
        content.phraseGroups,
        prefixSymbolGroups,
        defaultKeyboard
    )
}

/**
 * Keeps the order of the source list. Each entry uses symbolValue, or symbolKey when the value is
 * blank; entries where both are blank are dropped. For example, a value of " " with a key of "*"
 * gives the item "*".
 */
fun List<SideSymbolEntry>.toPhraseItems(): ArrayList<KeyboardPrefixSymbolItem> = mapNotNullTo(ArrayList()) { item ->
    val value = item.symbolValue.ifBlank { item.symbolKey }.ifBlank { null } ?: return@mapNotNullTo null
    KeyboardPrefixSymbolItem(value)
}
