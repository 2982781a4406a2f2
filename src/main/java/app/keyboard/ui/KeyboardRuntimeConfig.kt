package app.keyboard.ui

import app.config2.CustomerServiceConfig
import app.config2.EmojiTabConfig
import app.config2.KeyboardSettingsMenuItem
import app.config2.PhraseGroupConfig
import app.remote.ClientSession
import app.settings.backup.AsrEngine
import app.settings.backup.HalfWidthSymbolsMode
import app.settings.backup.InputMode2
import app.skin.ResolvedKeyboardSkin
import app.ui.KeyboardSkin

/**
 * Read-only snapshot of the user-configurable keyboard settings the sub-composables need.
 */
data class KeyboardRuntimeConfig(
    val aiReplyEnabled: Boolean,
    val quickMemberEnabled: Boolean,
    val aiReplyState: AiReplyState,
    val memberState: KeyboardMemberState,
    val skin: KeyboardSkin,
    val resolvedSkin: ResolvedKeyboardSkin?,
    val candidateTextSize: Int,
    val keyboardHeightPercent: Int,
    val asrProvider: AsrEngine,
    val availableAsrProviders: Set<AsrEngine>,
    val voiceInputState: KeyboardVoiceInputState,
    val voiceInputLanguage: String,
    val voiceInputLanguages: List<String>,
    val speechSpeakerName: String,
    val halfWidthSymbolsMode: HalfWidthSymbolsMode,
    val soundVolume: Int,
    val vibrationAmplitude: Int,
    val longPressTimeoutMs: Int,
    val keyboardBalloonEnabled: Boolean,
    val keyboardFontBold: Boolean,
    val keyboardFontSizePercent: Int,
    val pressAnimationEnabled: Boolean,
    val keyShadowsEnabled: Boolean,
    val pressAnimationStrength: AnimationStrength,
    val keyBorderEnabled: Boolean,
    val keyHorizontalMargin: Int,
    val keyVerticalMargin: Int,
    val keyRadiusDp: Int,
    val clipboardLayout: CandidateLayout,
    val clipboardListeningEnabled: Boolean,
    val clipboardHistoryLimit: Int,
    val clipboardItems: List<String>,
    val clipboardSuggestion: String?,
    val clipboardSuggestionTimestampMillis: Long,
    val sidebarSymbolsEnabled: Boolean,
    val imeFeedbackEnabled: Boolean,
    val accessibilityReadingEnabled: Boolean,
    val pointReadingEnabled: Boolean,
    val settingsMenuItems: List<KeyboardSettingsMenuItem>,
    val emojiTabs: List<EmojiTabConfig>,
    val emojiInputEnabled: Boolean,
    val keyboardSymbolEnabled: Boolean,
    val symbolSlideUpHoldMillis: Long,
    val voiceInputEnabled: Boolean,
    val voiceReadingEnabled: Boolean,
    val handwritingInputEnabled: Boolean,
    val handwritingStrokeWidth: Int,
    val handwritingRecognitionMs: Int,
    val handwritingExpanded: Boolean,
    val session: ClientSession,
    val sessionReady: Boolean,
    val customerServiceConfig: CustomerServiceConfig,
    val phraseGroups: List<PhraseGroupConfig>,
    val prefixSymbolGroups: List<KeyboardPrefixSymbolGroup>,
    val defaultKeyboard: InputMode2,
)
