/*
 * Writes user settings as backup text, with a header line, a version line and key=value lines, and
 * parses such text back. When the text breaks the format, parsing returns an Invalid with a
 * message instead. roundTripSettings chains the writer and the parser, so settings come back only
 * after passing through the text format. The object also holds fixed symbol lists and platform
 * sets, and normalizes skin ids.
 */
package app.settings.backup

internal object SettingsBackupCodec {
    private const val BACKUP_HEADER = "VALMETIA_USER_SETTINGS_BACKUP"
    private const val VERSION_KEY = "formatVersion"
    private const val VERSION = 3

    // A cloud voice is "cloud:" and a speaker code the voice service listed (ReadingTextUtils.buildSpeakers).
    val cloudIdPattern = app.ui3.ReadingTextUtils.namePattern

    val punctuationSymbols: List<SideSymbolEntry> =
        listOf("，", "。", "？", "！", "……", "：", "；", ".").map { SideSymbolEntry(it, it) }

    val operatorSymbols: List<SideSymbolEntry> =
        listOf("%", "/", "-", "+", "*", "#", "@").map { SideSymbolEntry(it, it) }

    val sourcePlatforms: Set<String> = setOf("douyin", "wechat", "toutiao", "kuaishou", "other")

    val fallbackSourcePlatforms: Set<String> = setOf("other")

    // Maps legacy mock skin ids to their current ids; blank ids fall back to the default skin.
    fun normalizeSkinId(id: String): String {
        // The id is trimmed before matching, so " mock-basic-clean " still maps to
        // "skin-clean-morning".
        val skinId = when (val trimmed = id.trim()) {
            "mock-advanced-gradient" -> "skin-warm-gradient"
            "mock-basic-clean" -> "skin-clean-morning"
            "mock-complex-image-keys" -> "skin-starry-keys"
            else -> trimmed
        }
        return if (skinId.isBlank()) "light-default" else skinId
    }

    // Accepts "system:default" or a well-formed "cloud:" id; anything else falls back to "system:default".
    fun normalizeCloudSkinId(id: String): String {
        val trimmed = id.trim()
        val accepted = if (trimmed == "system:default") {
            trimmed
        } else {
            trimmed.takeIf {
                // The startsWith check is needed because removePrefix leaves an unprefixed string
                // unchanged, so a bare code matching the pattern would otherwise pass. The prefix
                // match is case-sensitive.
                cloudIdPattern.matches(it.removePrefix("cloud:")) && it.startsWith("cloud:", false)
            }
        }
        return accepted ?: "system:default"
    }

    // Writes the settings to backup text and reads them back; null when the text does not parse.
    fun roundTripSettings(settings: UserSettings): UserSettings? {
        // The parser returns Any, so the when needs an else branch to be exhaustive.
        return when (val result = parseBackupWithError(buildBackup(settings))) {
            is BackupSnapshot -> result.settings
            is Invalid -> null
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private fun buildBackup(settings: UserSettings): String {
        val values = BackupFormat.toBackupMap(settings)
        return buildString {
            appendLine(BACKUP_HEADER)
            // The version line comes before the setting lines. The parser removes it from the key
            // set before the missing-key and unknown-key checks.
            appendLine("$VERSION_KEY=$VERSION")
            values.forEach { (key, value) -> appendLine("$key=$value") }
        }.trim()
    }

    private fun parseBackupWithError(text: String): Any {
        // Both the character count and the UTF-8 byte count must stay within 65536. A character
        // outside ASCII can take several bytes, so the byte limit can trip first.
        if (text.length > 65536 || text.toByteArray(Charsets.UTF_8).size > 65536) {
            return Invalid("备份文本过长")
        }
        // CRLF is replaced before lone CR, so that "\r\n" becomes one newline rather than two.
        val normalizedText = text
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .trim()
        if (normalizedText.isEmpty()) return Invalid("备份文本为空")
        val lines = normalizedText.split('\n')
        if (lines.first() != BACKUP_HEADER) {
            return Invalid("备份格式不正确")
        }
        val values = LinkedHashMap<String, String>()
        for (line in lines.drop(1)) {
            val separator = line.indexOf('=')
            // This rejects lines with no '=' and lines with an empty key, including blank lines
            // between entries. Only the first '=' splits, so "a=b=c" gives key "a" and value
            // "b=c".
            if (separator <= 0) return Invalid("备份格式不正确")
            val key = line.substring(0, separator)
            if (values.containsKey(key)) return Invalid("" + key)
            values[key] = line.substring(separator + 1)
        }
        val versionText = values[VERSION_KEY]
            ?: return Invalid("备份缺少格式版本")
        val version = versionText.toIntOrNull()
            ?: return Invalid("备份格式版本无效")
        if (version != VERSION) {
            return Invalid("不支持的备份版本：$version")
        }
        val keys = values.keys - VERSION_KEY
        // A default key may be absent only if it is also in extraSettingKeys.
        val missingKeys = KeyboardSettingsReader.defaultKeys -
            keys - BackupFormat.extraSettingKeys
        if (missingKeys.isNotEmpty()) return Invalid("" + missingKeys.joinToString())
        val unknownKeys = keys - KeyboardSettingsReader.defaultKeys - BackupFormat.fullDisplayKeys
        if (unknownKeys.isNotEmpty()) return Invalid("" + unknownKeys.joinToString())
        // Only SpeechArgumentException becomes Invalid; any other exception propagates to the
        // caller.
        val settings = try {
            KeyboardSettingsReader.parseSettings(values)
        } catch (error: SpeechArgumentException) {
            return Invalid(error.message ?: "备份内容无效")
        }
        // fieldCount excludes the version key.
        return BackupSnapshot(
            version = version,
            settings = settings,
            fieldCount = keys.size,
        )
    }

}
