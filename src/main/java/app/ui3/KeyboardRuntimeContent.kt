package app.ui3

import app.config2.CustomerServiceConfig
import app.config2.EmojiTabsConfig
import app.config2.KeyboardSettingsMenuConfig
import app.config2.PhraseGroupConfig
import app.remote.ClientSession

/**
 * 输入面板运行时需要的内容集合。
 */
internal data class KeyboardRuntimeContent(
    val settingsMenu: KeyboardSettingsMenuConfig,
    val emojiTabs: EmojiTabsConfig,
    val voiceInputEnabled: Boolean,
    val voiceReadingEnabled: Boolean,
    val session: ClientSession,
    val customerServiceConfig: CustomerServiceConfig,
    val phraseGroups: List<PhraseGroupConfig>,
    val voiceInputLanguages: List<String>,
    val clipboardItems: List<String>,
    val clipboardSuggestion: String?,
    val clipboardSuggestionTimestampMillis: Long
)
