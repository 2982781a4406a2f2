package app.ui3

import androidx.compose.ui.graphics.Color
import app.input.BuiltinSkins
import app.input.InputMode2
import app.keyboard.ui.AiReplyState
import app.keyboard.ui.AnimationStrength
import app.keyboard.ui.AsrProvider
import app.keyboard.ui.CandidateLayout
import app.keyboard.ui.KeyboardMemberState
import app.keyboard.ui.KeyboardPrefixSymbolGroup
import app.keyboard.ui.KeyboardPrefixSymbolItem
import app.keyboard.ui.KeyboardRuntimeConfig
import app.keyboard.ui.KeyboardVoiceInputState
import app.keyboard.ui.UsedLanguageMode
import app.settings.backup.AdvancedClipboardLayout
import app.settings.backup.AsrEngine
import app.settings.backup.HalfWidthSymbolsMode
import app.settings.backup.PressAnimationLevel
import app.settings.backup.SideSymbolEntry
import app.settings.backup.SymbolSlideUpMode
import app.settings.backup.UserSettings
import app.skin.SkinCatalog
import app.ui.KeyboardSkin

/**
 * Alpha is always forced to opaque: "#1A2B3C" gives 0xFF1A2B3C, and "80FFFFFF" also ends up
 * 0xFFFFFFFF. Input that is not hex throws NumberFormatException.
 */
fun parseColor(hex: String): Color {
    val normalized = hex.removePrefix("#")
    return Color(normalized.toLong(radix = 16) or 0xFF000000L)
}

fun UserSettings.buildSettings(
    content: KeyboardRuntimeContent,
    inputModes: Set<InputMode2>,
    keyboardShortcutEnabled: Boolean,
    skinCatalog: SkinCatalog,
    defaultSkin: KeyboardSkin
): KeyboardRuntimeConfig {
    val voiceInputState = KeyboardVoiceInputState()

    // Resolve skin: requested id, then "light-default", then the first built-in skin
    val skinId = keyboardSkinId.trim()
    // The id is trimmed so stray whitespace still matches. The final fallback throws if
    // BuiltinSkins.all() is empty.
    val resolvedSkin = skinCatalog.skins.firstOrNull { it.skinId == skinId }
        ?: skinCatalog.skins.firstOrNull { it.skinId == "light-default" }
        ?: BuiltinSkins.all().first()
    val skinDoc = resolvedSkin.document
    // Without a skin document the default skin is used, and height, font size, margins and radius
    // fall back to 100, 100, 0 and 8.
    val skin = if (skinDoc != null) {
        val kb = skinDoc.surfaces.keyboard
        val k = skinDoc.keyStyles
        val keyboardColor = parseColor(kb.backgroundColor)
        val hasBorder = kb.borderColor != null
        // With a border, the board is 78% opaque and keys are transparent, so the border colour
        // shows through.
        val keyboardBackground = keyboardColor.copy(alpha = if (hasBorder) 0.78f else 1f)
        // dayNight is true when the Rec. 709 weighted luminance is below 0.42, for example black
        // gives 0 (true) and white gives 1.0 (false).
        KeyboardSkin(
            id = resolvedSkin.skinId,
            name = resolvedSkin.name,
            dayNight = keyboardColor.red * 0.2126f + keyboardColor.green * 0.7152f + keyboardColor.blue * 0.0722f < 0.42f,
            keyboardBackground = keyboardBackground,
            keyBackground = if (hasBorder) Color.Transparent else keyboardColor,
            keyBorderColor = parseColor(k.base.backgroundColor).copy(alpha = k.base.backgroundOpacity),
            labelColor = parseColor(k.base.textColor),
            specialBackground = parseColor(k.function.backgroundColor).copy(alpha = k.function.backgroundOpacity),
            successAccent = parseColor(k.accent.backgroundColor).copy(alpha = k.accent.backgroundOpacity),
            successAccentContent = parseColor(k.accent.textColor),
            activeAccent = keyboardBackground,
            amountColor = parseColor(k.base.textColor)
        )
    } else defaultSkin
    val typo = skinDoc?.typography
    val keyboardHeightPercent = skinDoc?.layout?.keyboardHeightPercent ?: 100

    val selectedAsrProvider = when (asrProvider) {
        AsrEngine.XF -> AsrProvider.XUNFEI_ASR
        AsrEngine.XF_RT -> AsrProvider.XUNFEI_RTASR
        AsrEngine.TC -> AsrProvider.TENCENT_ASR
        AsrEngine.ALIYUN -> AsrProvider.ALIYUN_NUI_ASR
    }
    // LinkedHashSet keeps the order of inputModes and drops duplicates, so Aliyun plus
    // DoubaoStream yields one ALIYUN_NUI_ASR entry.
    val enabledAsrProviders = inputModes
        .mapTo(LinkedHashSet()) { mode ->
            when (mode) {
                InputMode2.Xfyun -> AsrProvider.XUNFEI_ASR
                InputMode2.XunfeiRtasr -> AsrProvider.XUNFEI_RTASR
                InputMode2.Tencent -> AsrProvider.TENCENT_ASR
                InputMode2.Aliyun -> AsrProvider.ALIYUN_NUI_ASR
                InputMode2.DoubaoStream -> AsrProvider.ALIYUN_NUI_ASR
            }
        }
    val usedLanguageMode = when (halfWidthSymbolsMode) {
        HalfWidthSymbolsMode.ALL -> UsedLanguageMode.ALL
        HalfWidthSymbolsMode.USED_ONLY -> UsedLanguageMode.ONLY_USED
        HalfWidthSymbolsMode.NONE -> UsedLanguageMode.NONE
    }
    // A font weight of 600 or more counts as bold, and a missing typography section means not
    // bold.
    val boldFont = typo != null && typo.fontWeight >= 600
    val sharedFontSize = typo?.sizePercent ?: 100
    // Performance mode turns off key balloons and press animations
    val performanceMode = performanceModeEnabled
    val pressAnimationLevel = when (keyboardPressAnimationLevel) {
        PressAnimationLevel.LIGHT -> AnimationStrength.LIGHT
        PressAnimationLevel.HEAVY -> AnimationStrength.BOUNCY
    }
    // toInt truncates toward zero, so a margin of 12.9 becomes 12.
    val skinMarginLeft = skinDoc?.layout?.keyboardMarginLeft?.toInt() ?: 0
    val skinMarginRight = skinDoc?.layout?.keyboardMarginRight?.toInt() ?: 0
    val keyRadiusDp = skinDoc?.keyStyles?.base?.radiusDp?.toInt() ?: 8

    val candidateLayout = when (clipboardLayout) {
        AdvancedClipboardLayout.LINEAR -> CandidateLayout.LIST
        AdvancedClipboardLayout.GRID -> CandidateLayout.GRID
        AdvancedClipboardLayout.FILL_WIDTH -> CandidateLayout.FLEX
    }

    // Slide-in duration in milliseconds for each slide-up speed.
    val symbolPanelSlideInsMs = when (symbolSlideUpMode) {
        SymbolSlideUpMode.FAST -> 250L
        SymbolSlideUpMode.NORMAL -> 400L
        SymbolSlideUpMode.SLOW -> 600L
    }
    val prefixSymbolGroups = listOf(
        KeyboardPrefixSymbolGroup(
            title = "拼音侧边",
            symbols = sidebarPinyinSymbols.toPhraseItems()
        ),
        KeyboardPrefixSymbolGroup(
            title = "数字侧边",
            symbols = sidebarNumberSymbols.toPhraseItems()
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
        skinMarginLeft,
        skinMarginRight,
        keyRadiusDp,
        candidateLayout,
        emojiInputEnabled,
        handwritingStrokeWidth,
        content.clipboardItems,
        content.lastClipboardText,
        content.clipboardLastViewTime,
        imeFeedbackEnabled,
        keyboardAllCaps,
        keyboardShortcutEnabled,
        keyboardSymbolEnabled,
        content.settingsMenu.items,
        content.emojiTabs.tabs,
        sidebarSymbolsEnabled,
        pointReadingEnabled,
        symbolPanelSlideInsMs,
        content.contentAdEnabled && isPrivacyAgreementAcceptedCurrent(),
        content.promoEnabled,
        true,
        keyboardRealtimeIdleTimeoutMin,
        handwritingRecognitionMs,
        handwritingFullScreenEnabled,
        content.accountState,
        true,
        content.customerServiceConfig,
        content.phraseGroups,
        prefixSymbolGroups,
        keyboardDefaultInputMode
    )
}

