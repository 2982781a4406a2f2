/*
 * Converts UserSettings into an ordered map of strings for backup, and checks such a map field by
 * field when it is read back. toBackupMap does the writing: enums become their names, numbers and
 * booleans become their toString text, and free text goes through encodeField. The parse helpers
 * do the reading, one key at a time. Each fetches the raw text with getRawValue and rejects bad
 * input through fail, which throws SpeechArgumentException naming the key. decodeField reverses
 * encodeField but accepts only the exact text encodeField produces for the decoded value. The
 * object keeps no mutable state.
 */
package app.settings.backup

import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.enums.EnumEntries

internal object BackupFormat {
    /**
     * None of these key names is written by toBackupMap.
     */
    val fullDisplayKeys = setOf(
        "doublePinyinSchemaMode",
        "keyboardStyleMode",
        "fullDisplayKeyboard",
        "fullDisplayLeftKey",
        "fullDisplayRightKey",
        "fullDisplayCenterMode",
    )
    /**
     * All four of these key names are also written by toBackupMap.
     */
    val extraSettingKeys = setOf(
        "inputCalculationEnabled",
        "handwritingExpanded",
        "keyboardSmoothModeEnabled",
        "defaultKeyboard",
    )

    /**
     * linkedMapOf keeps keys in the insertion order below. Each sidebar list is stored as
     * comma-separated key:value pairs, and both halves are URL-encoded so that any ',' or ':'
     * inside them becomes %2C or %3A and cannot be taken for a separator. For example, key "a,b"
     * with value ":" becomes "a%2Cb:%3A", and an empty list becomes "".
     */
    fun toBackupMap(settings: UserSettings): LinkedHashMap<String, String> = linkedMapOf(
        "darkThemeConfig" to settings.darkThemeConfig.name,
        "appAccentColor" to settings.appAccentColor.toString(),
        "keyboardSkinId" to encodeField(settings.keyboardSkinId),
        "defaultKeyboard" to settings.defaultKeyboard.name,
        "imeFeedbackEnabled" to settings.imeFeedbackEnabled.toString(),
        "candidateTextSize" to settings.candidateTextSize.toString(),
        "soundVolume" to settings.soundVolume.toString(),
        "vibrationAmplitude" to settings.vibrationAmplitude.toString(),
        "longPressTimeoutMs" to settings.longPressTimeoutMs.toString(),
        "keyboardBalloonEnabled" to settings.keyboardBalloonEnabled.toString(),
        "halfWidthSymbolsMode" to settings.halfWidthSymbolsMode.name,
        "appAnnouncementsEnabled" to settings.appAnnouncementsEnabled.toString(),
        "speechRate" to settings.speechRate.toString(),
        "speechVoiceId" to encodeField(settings.speechVoiceId),
        "voiceInputLanguage" to encodeField(settings.voiceInputLanguage),
        "asrProvider" to settings.asrProvider.name,
        "clipboardListeningEnabled" to settings.clipboardListeningEnabled.toString(),
        "clipboardHistoryLimit" to settings.clipboardHistoryLimit.toString(),
        "clipboardSuggestionEnabled" to settings.clipboardSuggestionEnabled.toString(),
        "clipboardLayout" to settings.clipboardLayout.name,
        "sidebarSymbolsEnabled" to settings.sidebarSymbolsEnabled.toString(),
        "sidebarPinyinSymbols" to settings.sidebarPinyinSymbols.joinToString(",") { "${encodeField(it.symbolKey)}:${encodeField(it.symbolValue)}" },
        "sidebarNumberSymbols" to settings.sidebarNumberSymbols.joinToString(",") { "${encodeField(it.symbolKey)}:${encodeField(it.symbolValue)}" },
        "traditionalChineseEnabled" to settings.traditionalChineseEnabled.toString(),
        "chinesePredictionEnabled" to settings.chinesePredictionEnabled.toString(),
        "chinesePredictionDateEnabled" to settings.chinesePredictionDateEnabled.toString(),
        "englishWordCompletionEnabled" to settings.englishWordCompletionEnabled.toString(),
        "englishAutoSpaceEnabled" to settings.englishAutoSpaceEnabled.toString(),
        "inputCalculationEnabled" to settings.inputCalculationEnabled.toString(),
        "emojiInputEnabled" to settings.emojiInputEnabled.toString(),
        "symbolPairInputEnabled" to settings.symbolPairInputEnabled.toString(),
        "handwritingStrokeWidth" to settings.handwritingStrokeWidth.toString(),
        "handwritingRecognitionMs" to settings.handwritingRecognitionMs.toString(),
        "handwritingExpanded" to settings.handwritingExpanded.toString(),
        "imeHideIconEnabled" to settings.imeHideIconEnabled.toString(),
        "keyboardHeightPercent" to settings.keyboardHeightPercent.toString(),
        "keyboardFontBold" to settings.keyboardFontBold.toString(),
        "keyboardFontSizePercent" to settings.keyboardFontSizePercent.toString(),
        "keyboardPressAnimationEnabled" to settings.keyboardPressAnimationEnabled.toString(),
        "keyboardSmoothModeEnabled" to settings.keyboardSmoothModeEnabled.toString(),
        "keyboardPressAnimationLevel" to settings.keyboardPressAnimationLevel.name,
        "keyboardSymbolEnabled" to settings.keyboardSymbolEnabled.toString(),
        "symbolSlideUpMode" to settings.symbolSlideUpMode.name,
        "keyBorderEnabled" to settings.keyBorderEnabled.toString(),
        "keyHorizontalMargin" to settings.keyHorizontalMargin.toString(),
        "keyVerticalMargin" to settings.keyVerticalMargin.toString(),
        "keyRadiusDp" to settings.keyRadiusDp.toString(),
    )

    /**
     * Only the exact lowercase text toString writes is accepted, so "True" or " true" fails.
     */
    fun parseBoolean(map: LinkedHashMap<String, String>, key: String): Boolean = when (getRawValue(map, key)) {
        "true" -> true
        "false" -> false
        else -> fail(key)
    }

    fun parseInt(map: LinkedHashMap<String, String>, key: String, range: IntRange?): Int {
        // toIntOrNull returns null for values that overflow Int, for decimals such as "5.0" and
        // for padded text such as " 5", and each of these fails.
        val value = getRawValue(map, key).toIntOrNull() ?: fail(key)
        // The range is inclusive and a null range skips the check; "1501" fails against 20..1500.
        if (range != null && value !in range) {
            fail(key)
        }
        return value
    }

    fun <E : Enum<E>> parseEnum(map: LinkedHashMap<String, String>, key: String, entries: EnumEntries<E>): E {
        val name = getRawValue(map, key)
        // Names are matched exactly and case-sensitively against the .name text that toBackupMap
        // writes.
        return entries.firstOrNull { it.name == name } ?: fail(key)
    }

    fun parseSideSymbols(map: LinkedHashMap<String, String>, key: String): List<SideSymbolEntry> {
        val raw = getRawValue(map, key)
        // An empty string is how toBackupMap writes an empty list.
        if (raw.isEmpty()) {
            return emptyList()
        }
        val parts = raw.split(',')
        // At most 64 pairs are accepted. A trailing comma gives an empty final part with no ':',
        // which fails below.
        if (parts.size > 64) {
            fail(key)
        }
        return parts.map { part ->
            val separator = part.indexOf(':')
            // Each part needs exactly one ':', since encoded halves never contain a raw colon;
            // "a:b:c" and "ab" both fail.
            if (separator < 0 || part.indexOf(':', separator + 1) >= 0) {
                fail(key)
            }
            // The key must not be blank but the value may be, so "x:" gives key "x" with an empty
            // value. Each decoded half is limited to 64 chars.
            SideSymbolEntry(
                decodeField(64, key, part.substring(0, separator), false),
                decodeField(64, key, part.substring(separator + 1), true),
            )
        }
    }

    /**
     * Uses form encoding: letters, digits and . - * _ stay as they are, a space becomes '+', and
     * every other byte becomes an uppercase %XX.
     */
    fun encodeField(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())

    /**
     * The canonical check rejects "%7e", which decodes to "~" but re-encodes as "%7E". It also
     * rejects "a%20b", because "a b" re-encodes as "a+b". Length is counted in decoded UTF-16
     * chars.
     */
    fun decodeField(maxLength: Int, key: String, raw: String, allowBlank: Boolean): String {
        // Malformed escapes such as "%G1" or a truncated "%4" raise IllegalArgumentException,
        // which is reported as an invalid field.
        val value = try {
            URLDecoder.decode(raw, Charsets.UTF_8.name())
        } catch (e: IllegalArgumentException) {
            fail(key)
        }
        // Only the canonical encoding of a value is accepted.
        if (encodeField(value) != raw ||
            (!allowBlank && value.isBlank()) ||
            value.length > maxLength ||
            value.any(Character::isISOControl)
        ) {
            fail(key)
        }
        return value
    }

    /**
     * The Nothing return type lets callers use fail after ?: and inside when branches.
     */
    fun fail(key: String): Nothing {
        throw SpeechArgumentException("备份字段无效：$key")
    }

    /**
     * A missing key fails, but a key that is present with an empty value is returned as "".
     */
    fun getRawValue(map: LinkedHashMap<String, String>, key: String): String = map[key] ?: fail(key)
}
