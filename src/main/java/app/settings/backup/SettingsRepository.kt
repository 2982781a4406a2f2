/*
 * Loads user, privacy and ad settings from three SharedPreferences files into one UserSettings
 * snapshot held in a StateFlow, and keeps the files and that snapshot in step as setters change
 * them. The constructor first removes leftover privacy keys from the user-settings file. It then
 * builds the snapshot, using defaults for missing keys and unknown enum names and clamping some
 * numbers. Most setters write with apply() and then update the flow, so memory leads the disk
 * write. The privacy, gender and ad setters commit() synchronously under writeLock, change the
 * state only after a successful commit, and otherwise return false.
 */
package app.settings.backup

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 设置存储：从 SharedPreferences 读取设置，并以 StateFlow<UserSettings> 对外暴露。
 */
class SettingsRepository(context: Context) {
    /**
     * Privacy values live in privacyPrefs and the ad toggle in adPrefs; every other field is read
     * from and written to this file.
     */
    private val userSettingsPrefs = context.getSharedPreferences("valmetia_new_user_settings", MODE_PRIVATE)
    private val privacyPrefs = context.getSharedPreferences("valmetia_new_privacy_consent", MODE_PRIVATE)
    private val adPrefs = context.getSharedPreferences("valmetia_new_ad_privacy", MODE_PRIVATE)
    /**
     * Assigned once in init from the three files; after that it changes only through the setters
     * below or through mutableSettings.
     */
    private val _state: MutableStateFlow<UserSettings>
    /**
     * Guards the setters that commit synchronously. When a path holds both locks it takes
     * writeLock first and the instance monitor second, so no two paths can wait on each other.
     */
    private val writeLock = Any()

    init {
        // 隐私字段存于独立文件；清除用户设置文件中遗留的隐私键。
        if (userSettingsPrefs !== privacyPrefs) {
            val legacyPrivacyKeys = listOf("privacy_agreement_accepted", "privacy_agreement_accepted_version")
            // The editor is opened only when at least one leftover key exists, so a normal start
            // does no disk write; commit() blocks the constructor until the removal is stored.
            if (legacyPrivacyKeys.any(userSettingsPrefs::contains)) {
                userSettingsPrefs.edit()
                    .remove(legacyPrivacyKeys[0])
                    .remove(legacyPrivacyKeys[1])
                    .commit()
            }
        }
        // Each enum is read by name, and an unknown stored name falls back to the default: a
        // dark_theme_config of "FOO" makes valueOf throw, and runCatching turns that into
        // FOLLOW_SYSTEM. speechRate is clamped to 0..4, so a stored 7 becomes 4; font size is
        // clamped to 70..170 and key margins to 0..100. genderSelectionCompleted and
        // pointReadingEnabled default to their consent flags. Disabled point-reading apps keep
        // only names found in sourcePlatforms, and a missing key gives the fallback set.
        _state = MutableStateFlow(
                UserSettings(
                    privacyAgreementAccepted = privacyPrefs.getBoolean("privacy_agreement_accepted", false),
                    privacyAgreementAcceptedVersion = privacyPrefs.getString("privacy_agreement_accepted_version", null),
                    genderPreference = privacyPrefs.getString("gender_preference", Gender.UNKNOWN.name)
                        ?.let { raw -> runCatching { Gender.valueOf(raw) }.getOrDefault(Gender.UNKNOWN) }
                        ?: Gender.UNKNOWN,
                    genderSelectionCompleted = privacyPrefs.getBoolean(
                        "gender_selection_completed",
                        privacyPrefs.getBoolean("privacy_agreement_accepted", false)
                    ),
                    personalizedAdsEnabled = adPrefs.getBoolean("personalized_ads_enabled", true),
                    contactsUsageEnabled = userSettingsPrefs.getBoolean("contacts_usage_enabled", false),
                    imeEnableWarningShown = userSettingsPrefs.getBoolean("ime_enable_warning_shown", false),
                    darkThemeConfig = userSettingsPrefs.getString(
                        "dark_theme_config",
                        DarkThemeConfig.FOLLOW_SYSTEM.name
                    )?.let { name ->
                        runCatching { DarkThemeConfig.valueOf(name) }.getOrDefault(DarkThemeConfig.FOLLOW_SYSTEM)
                    } ?: DarkThemeConfig.FOLLOW_SYSTEM,
                    appAccentColor = userSettingsPrefs.getInt("app_accent_color", 0xFFFE1917.toInt()),
                    keyboardSkinId = SettingsBackupCodec.normalizeSkinId(
                        userSettingsPrefs.getString("keyboard_skin_id", "light-default")
                            ?: "light-default"
                    ),
                    imeFeedbackEnabled = userSettingsPrefs.getBoolean("ime_feedback", false),
                    candidateTextSize = userSettingsPrefs.getInt("candidate_text_size", 55),
                    soundVolume = userSettingsPrefs.getInt("sound_volume", 10),
                    vibrationAmplitude = userSettingsPrefs.getInt("vibration_amplitude", 3),
                    longPressTimeoutMs = userSettingsPrefs.getInt("long_press_timeout", 400),
                    keyboardBalloonEnabled = userSettingsPrefs.getBoolean("keyboard_balloon_enabled", true),
                    halfWidthSymbolsMode = userSettingsPrefs.getString(
                        "half_width_symbols_mode",
                        HalfWidthSymbolsMode.ONLY_USED.name
                    )?.let { name ->
                        runCatching { HalfWidthSymbolsMode.valueOf(name) }.getOrDefault(HalfWidthSymbolsMode.ONLY_USED)
                    } ?: HalfWidthSymbolsMode.ONLY_USED,
                    appAnnouncementsEnabled = userSettingsPrefs.getBoolean("app_announcements", true),
                    cloudSpeechConsentAccepted = userSettingsPrefs.getBoolean("cloud_speech_consent", false),
                    pointReadingConsentAccepted = userSettingsPrefs.getBoolean("point_reading_consent", false),
                    disabledPointReadingAppIds = userSettingsPrefs.getString("disabled_point_reading_apps", null)
                        ?.split(",")
                        ?.filter { it in SettingsBackupCodec.sourcePlatforms }
                        ?.toSet() ?: SettingsBackupCodec.fallbackSourcePlatforms,
                    // 没有开关记录时沿用点读授权的值。
                    pointReadingEnabled = userSettingsPrefs.getBoolean(
                        "point_reading_enabled",
                        userSettingsPrefs.getBoolean("point_reading_consent", false)
                    ),
                    speechRate = userSettingsPrefs.getInt("speech_rate", 2).coerceIn(0, 4),
                    speechVoiceId = SettingsBackupCodec.normalizeCloudSkinId(
                        userSettingsPrefs.getString("speech_voice", "system:default") ?: "system:default"
                    ),
                    voiceInputLanguage = userSettingsPrefs.getString("voice_input_language", "四川话")
                        ?: "四川话",
                    asrProvider = userSettingsPrefs.getString("asr_provider", AsrEngine.XUNFEI_ASR.name)
                        ?.let { name ->
                            runCatching { AsrEngine.valueOf(name) }.getOrDefault(AsrEngine.XUNFEI_ASR)
                        }
                        ?: AsrEngine.XUNFEI_ASR,
                    clipboardListeningEnabled = userSettingsPrefs.getBoolean("clipboard_listening_enabled", true),
                    clipboardHistoryLimit = userSettingsPrefs.getInt("clipboard_history_limit", 50),
                    clipboardSuggestionEnabled = userSettingsPrefs.getBoolean("clipboard_suggestion_enabled", true),
                    clipboardLayout = userSettingsPrefs.getString("clipboard_layout", "LIST")
                        ?.let { name -> runCatching { ClipboardLayout.valueOf(name) }.getOrDefault(ClipboardLayout.LIST) }
                        ?: ClipboardLayout.LIST,
                    sidebarSymbolsEnabled = userSettingsPrefs.getBoolean("sidebar_symbols_enabled", true),
                    sidebarPinyinSymbols = readSymbolList("sidebar_pinyin_symbols", SettingsBackupCodec.punctuationSymbols),
                    sidebarNumberSymbols = readSymbolList("sidebar_number_symbols", SettingsBackupCodec.operatorSymbols),
                    traditionalChineseEnabled = userSettingsPrefs.getBoolean("traditional_chinese_enabled", false),
                    chinesePredictionEnabled = userSettingsPrefs.getBoolean("chinese_prediction_enabled", true),
                    chinesePredictionDateEnabled = userSettingsPrefs.getBoolean("chinese_prediction_date_enabled", true),
                    englishWordCompletionEnabled = userSettingsPrefs.getBoolean("english_word_completion_enabled", true),
                    englishAutoSpaceEnabled = userSettingsPrefs.getBoolean("english_auto_space_enabled", false),
                    inputCalculationEnabled = userSettingsPrefs.getBoolean("input_calculation_enabled", true),
                    emojiInputEnabled = userSettingsPrefs.getBoolean("emoji_input_enabled", true),
                    symbolPairInputEnabled = userSettingsPrefs.getBoolean("symbol_pair_input_enabled", true),
                    handwritingStrokeWidth = userSettingsPrefs.getInt("handwriting_stroke_width", 35),
                    handwritingRecognitionMs = userSettingsPrefs.getInt("handwriting_recognition_ms", 500),
                    handwritingExpanded = userSettingsPrefs.getBoolean("handwriting_expanded", false),
                    imeHideIconEnabled = userSettingsPrefs.getBoolean("ime_hide_icon_enabled", false),
                    keyboardHeightPercent = userSettingsPrefs.getInt("keyboard_height_percent", 100),
                    keyboardFontBold = userSettingsPrefs.getBoolean("keyboard_font_bold", false),
                    keyboardFontSizePercent = userSettingsPrefs.getInt("keyboard_font_size_percent", 100).coerceIn(70, 170),
                    keyboardPressAnimationEnabled = userSettingsPrefs.getBoolean("keyboard_press_animation_enabled", true),
                    keyboardSmoothModeEnabled = userSettingsPrefs.getBoolean("keyboard_smooth_mode_enabled", false),
                    keyboardPressAnimationLevel = userSettingsPrefs.getString("keyboard_press_animation_level", KeyboardPressAnimationLevel.LIGHT.name)
                        ?.let { name -> runCatching { KeyboardPressAnimationLevel.valueOf(name) }.getOrDefault(KeyboardPressAnimationLevel.LIGHT) }
                        ?: KeyboardPressAnimationLevel.LIGHT,
                    keyboardSymbolEnabled = userSettingsPrefs.getBoolean("keyboard_symbol_enabled", true),
                    symbolSlideUpMode = userSettingsPrefs.getString("symbol_slide_up_mode", KeyboardSize.MEDIUM.name)
                        ?.let { name -> runCatching { KeyboardSize.valueOf(name) }.getOrDefault(KeyboardSize.MEDIUM) }
                        ?: KeyboardSize.MEDIUM,
                    keyBorderEnabled = userSettingsPrefs.getBoolean("key_border_enabled", true),
                    keyHorizontalMargin = userSettingsPrefs.getInt("key_horizontal_margin", 0).coerceIn(0, 100),
                    keyVerticalMargin = userSettingsPrefs.getInt("key_vertical_margin", 0).coerceIn(0, 100),
                    keyRadiusDp = userSettingsPrefs.getInt("key_radius_dp", 8).coerceIn(0, 60),
                    defaultKeyboard = userSettingsPrefs.getString("default_keyboard", InputMode2.Handwriting.name)
                        ?.let { name -> runCatching { InputMode2.valueOf(name) }.getOrDefault(InputMode2.Handwriting) }
                        ?: InputMode2.Handwriting
                )
            )
        }

    /**
     * Must stay below the init block: initializers run in textual order, so _state has to be
     * assigned before this view of it is taken.
     */
    val settings: StateFlow<UserSettings> = _state.asStateFlow()

    /** The user-settings store and the state it feeds, for the app's one-time new-user defaults. */
    val preferences get() = userSettingsPrefs
    /**
     * A value set directly on this flow changes the state only; nothing is written to preferences
     * unless the caller also writes through preferences.
     */
    val mutableSettings get() = _state

    fun setContactsUsageEnabled(enabled: Boolean) =
        updateBooleanPref("contacts_usage_enabled", enabled) { state -> state.copy(contactsUsageEnabled = enabled) }

    /**
     * Holds the instance monitor, so this write and state change do not interleave with other
     * synchronized setters. apply() returns before the disk write finishes.
     */
    @Synchronized
    fun setDefaultKeyboard(keyboard: InputMode2) {
        userSettingsPrefs.edit()
            .putString("default_keyboard", keyboard.name)
            .apply()
        _state.update { it.copy(defaultKeyboard = keyboard) }
    }

    @Synchronized
    fun setClipboardSettings(
        enabled: Boolean,
        historyLimit: Int,
        suggestionEnabled: Boolean,
        layout: ClipboardLayout
    ) {
        // The stored limit is kept within 10..110, so a request of 5 saves 10 and a request of 200
        // saves 110.
        val clampedLimit = historyLimit.coerceIn(10, 110)
        val current = settings.value
        // The comparison uses the clamped limit, so asking for 200 when 110 is already stored,
        // with the other values unchanged, writes nothing.
        if (
            current.clipboardListeningEnabled == enabled &&
            current.clipboardHistoryLimit == clampedLimit &&
            current.clipboardSuggestionEnabled == suggestionEnabled &&
            current.clipboardLayout == layout
        ) return
        userSettingsPrefs.edit()
            .putBoolean("clipboard_listening_enabled", enabled)
            .putInt("clipboard_history_limit", clampedLimit)
            .putBoolean("clipboard_suggestion_enabled", suggestionEnabled)
            .putString("clipboard_layout", layout.name)
            .apply()
        // Compare-and-set loop: if another writer replaced the state after it was read, the copy
        // is rebuilt from the newer value and retried, so the other writer's fields are kept.
        while (true) {
            val value = _state.value
            val newState = value.copy(
                clipboardListeningEnabled = enabled,
                clipboardHistoryLimit = clampedLimit,
                clipboardSuggestionEnabled = suggestionEnabled,
                clipboardLayout = layout
            )
            if (_state.compareAndSet(value, newState)) break
        }
    }

    /**
     * 同步提交个性化广告开关；写入失败时返回 false 且不更新状态。
     */
    fun setPersonalizedAdsEnabled(enabled: Boolean): Boolean {
        synchronized(writeLock) {
            // An unchanged value skips the commit and returns true at the end without touching the
            // file.
            if (settings.value.personalizedAdsEnabled != enabled) {
                // A failed commit returns before the state changes, so the flow never shows a
                // value the ad file did not store.
                if (!adPrefs.edit().putBoolean("personalized_ads_enabled", enabled).commit()) return false
                // Taken inside writeLock, in the same order as the other commit-based setters.
                synchronized(this) {
                    _state.update { current -> current.copy(personalizedAdsEnabled = enabled) }
                }
                return true
            }
        }
        return true
    }

    fun setPrivacyAgreementAccepted(accepted: Boolean): Boolean {
        // The completion flag is copied from the current state into the same commit, so the
        // privacy file matches the flow for that field too.
        synchronized(writeLock) {
            // 同步提交；写入失败时不更新状态。
            val editor = privacyPrefs.edit()
                .putBoolean("privacy_agreement_accepted", accepted)
                // 同时写入当前的性别选择完成状态。
                .putBoolean("gender_selection_completed", settings.value.genderSelectionCompleted)
            if (accepted) {
                // The version stored here and the one put into state below are the same literal;
                // they must change together, or a reload would show a different version from the
                // live state.
                editor.putString("privacy_agreement_accepted_version", "2026-11-16")
            } else {
                // On withdrawal the version is removed, so the next load reads null, which matches
                // the state set below.
                editor.remove("privacy_agreement_accepted_version")
            }
            // If the commit fails, neither the state nor cloud_speech_consent changes.
            if (!editor.commit()) return false
            // The cloud-speech flag is written with apply(), so only the privacy commit is
            // checked; a failed apply() is not reported by this method's result.
            synchronized(this) {
                // 同意当前隐私政策即视为同意语音播报联网；撤回同意也撤回它。
                userSettingsPrefs.edit().putBoolean("cloud_speech_consent", accepted).apply()
                _state.update { current ->
                    current.copy(
                        privacyAgreementAccepted = accepted,
                        privacyAgreementAcceptedVersion = if (accepted) "2026-11-16" else null,
                        cloudSpeechConsentAccepted = accepted
                    )
                }
            }
            return true
        }
    }

    /** Saves the gender and marks the choice made; a failed commit returns false and leaves the state. */
    fun setGenderPreference(selectedGender: Gender): Boolean {
        // Declared without a value and assigned exactly once in each branch, so it is returned
        // only after writeLock is released.
        val success: Boolean
        synchronized(writeLock) {
            if (!privacyPrefs.edit()
                    .putString("gender_preference", selectedGender.name)
                    .putBoolean("gender_selection_completed", true)
                    .commit()
            ) {
                success = false
            } else {
                // This lock is always taken inside writeLock. Any other path that takes
                // both must keep this order.
                synchronized(this) {
                    val state = _state
                    // Same compare-and-set retry as in setClipboardSettings: both fields are set
                    // on the newest state, even if an unsynchronized writer changed it in between.
                    while (true) {
                        val current = state.value
                        if (state.compareAndSet(
                                current,
                                current.copy(genderPreference = selectedGender, genderSelectionCompleted = true)
                            )
                        ) {
                            break
                        }
                    }
                }
                success = true
            }
        }
        return success
    }

    /**
     * Holds the instance monitor around updateBooleanPref, which takes no lock itself.
     */
    @Synchronized
    fun setImeFeedbackEnabled(enabled: Boolean) = updateBooleanPref("ime_feedback", enabled) { state -> state.copy(imeFeedbackEnabled = enabled) }

    /** The handwriting pad's half or full screen (the bottom row's 半/全 key). */
    fun setHandwritingExpanded(expanded: Boolean) = updateBooleanPref("handwriting_expanded", expanded) { state -> state.copy(handwritingExpanded = expanded) }

    /**
     * Only the consent flag changes; pointReadingEnabled follows this value only at load time and
     * only while no point_reading_enabled value is stored.
     */
    fun setPointReadingConsent(consent: Boolean) = updateBooleanPref("point_reading_consent", consent) { state -> state.copy(pointReadingConsentAccepted = consent) }

    /**
     * Holds the instance monitor like setImeFeedbackEnabled; setPointReadingConsent does not.
     */
    @Synchronized
    fun setPointReadingEnabled(enabled: Boolean) = updateBooleanPref("point_reading_enabled", enabled) { state -> state.copy(pointReadingEnabled = enabled) }

    /**
     * 语音输入语言与识别引擎一起保存，并同步到状态。
     */
    @Synchronized
    fun setVoiceInput(language: String, provider: AsrEngine) {
        // Both keys go into one edit, so language and engine are written together and a reload
        // cannot pair a new language with an old engine.
        userSettingsPrefs.edit()
            .putString("voice_input_language", language)
            .putString("asr_provider", provider.name)
            .apply()
        _state.update { state ->
            state.copy(
                voiceInputLanguage = language,
                asrProvider = provider
            )
        }
    }

    // ── 辅助 ──

    fun readSymbolList(key: String, fallback: List<SideSymbolEntry>): List<SideSymbolEntry> =
        if (userSettingsPrefs.contains(key)) {
            (userSettingsPrefs.getString(key, null) ?: "").lineSequence().filter { it.isNotBlank() }
                .mapNotNull { line ->
                    // Lines are "key\tvalue" as written back by the settings store; a row added on the
                    // sidebar page has only its value, which then stands for the key too.
                    val parts = line.split('\t', limit = 2)
                    // With limit 2, any tabs after the first stay in the value. "a\tb" gives
                    // SideSymbolEntry("a", "b"). "\tb" has a blank first part, so it gives ("b",
                    // "b"). A line with no tab, such as "x", gives ("x", ""). Fully blank lines
                    // are filtered out before this step.
                    parts[0].ifBlank { parts.getOrNull(1).orEmpty() }.takeIf { it.isNotBlank() }?.let { SideSymbolEntry(it, parts.getOrNull(1).orEmpty()) }
                }.toList()
        } else {
            // The fallback is used only when the key is absent; a stored value with no non-blank
            // lines gives an empty list. Because this method runs inside the constructor, it may
            // use only fields assigned above init.
            fallback
        }

    /** Writes the given preferences and applies the same change to the state, as one step. */
    @Synchronized
    fun update(write: SharedPreferences.Editor.() -> Unit, function: (UserSettings) -> UserSettings) {
        // The caller's lambda fills one editor, which is applied asynchronously; the state
        // function then runs under the same monitor, so other synchronized setters cannot
        // interleave between the two steps.
        userSettingsPrefs.edit().apply(write).apply()
        _state.update(function)
    }

    fun updateBooleanPref(key: String, value: Boolean, function: (UserSettings) -> UserSettings) {
        userSettingsPrefs.edit().putBoolean(key, value).apply()
        _state.update(function)
    }
}
