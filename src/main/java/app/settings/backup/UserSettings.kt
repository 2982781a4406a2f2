/*
 * Holds every user setting as an immutable data class whose constructor gives each field a
 * default, so a value left out when an instance is built takes that default, and changes go
 * through copy(). Three defaults come from lists on SettingsBackupCodec. The computed properties
 * in the body turn stored fields into the flags other code reads. Onboarding counts as complete
 * only when the privacy agreement was accepted at the exact version string the code checks and a
 * gender choice is recorded. Sound and vibration flags come from their levels.
 */
package app.settings.backup

/*
 * User preferences.
 *
 * Defines the settings model (e.g., key layout, theme, default keyboard).
 */
data class UserSettings(
    val privacyAgreementAccepted: Boolean = false,
    val privacyAgreementAcceptedVersion: String? = null,
    val genderPreference: Gender = Gender.UNKNOWN,
    val genderSelectionCompleted: Boolean = false,
    val personalizedAdsEnabled: Boolean = true,

    // General
    val contactsUsageEnabled: Boolean = false,
    val imeEnableWarningShown: Boolean = false,
    val darkThemeConfig: DarkThemeConfig = DarkThemeConfig.FOLLOW_SYSTEM,
    val appAccentColor: Int = 0xFFFE1917.toInt(),
    val keyboardSkinId: String = "light-default",
    val imeFeedbackEnabled: Boolean = false,
    val candidateTextSize: Int = 55,
    val soundVolume: Int = 10,
    val vibrationAmplitude: Int = 3,
    val longPressTimeoutMs: Int = 400,
    val keyboardBalloonEnabled: Boolean = true,
    val halfWidthSymbolsMode: HalfWidthSymbolsMode = HalfWidthSymbolsMode.ONLY_USED,
    val appAnnouncementsEnabled: Boolean = true,
    val cloudSpeechConsentAccepted: Boolean = false,

    // Point reading
    val pointReadingConsentAccepted: Boolean = false,
    val pointReadingEnabled: Boolean = false,
    val disabledPointReadingAppIds: Set<String> = SettingsBackupCodec.fallbackSourcePlatforms,

    // Voice
    val speechRate: Int = 2,
    val speechVoiceId: String = "system:default",
    val voiceInputLanguage: String = "四川话",
    val asrProvider: AsrEngine = AsrEngine.XUNFEI_ASR,

    // Clipboard
    val clipboardListeningEnabled: Boolean = true,
    val clipboardHistoryLimit: Int = 50,
    val clipboardSuggestionEnabled: Boolean = true,
    val clipboardLayout: ClipboardLayout = ClipboardLayout.LIST,

    // Input Method
    val sidebarSymbolsEnabled: Boolean = true,
    val sidebarPinyinSymbols: List<SideSymbolEntry> = SettingsBackupCodec.punctuationSymbols,
    val sidebarNumberSymbols: List<SideSymbolEntry> = SettingsBackupCodec.operatorSymbols,
    val traditionalChineseEnabled: Boolean = false,
    val chinesePredictionEnabled: Boolean = true,
    val chinesePredictionDateEnabled: Boolean = true,
    val englishWordCompletionEnabled: Boolean = true,
    val englishAutoSpaceEnabled: Boolean = false,
    val inputCalculationEnabled: Boolean = true,
    val emojiInputEnabled: Boolean = true,
    val symbolPairInputEnabled: Boolean = true,

    // Handwriting
    val handwritingStrokeWidth: Int = 35,
    val handwritingRecognitionMs: Int = 500,
    val handwritingExpanded: Boolean = false,

    // Keyboard UI
    val imeHideIconEnabled: Boolean = false,

    val keyboardHeightPercent: Int = 100,
    val keyboardFontBold: Boolean = false,
    val keyboardFontSizePercent: Int = 100,
    val keyboardPressAnimationEnabled: Boolean = true,
    val keyboardSmoothModeEnabled: Boolean = false,
    val keyboardPressAnimationLevel: KeyboardPressAnimationLevel =
        KeyboardPressAnimationLevel.LIGHT,
    val keyboardSymbolEnabled: Boolean = true,
    val symbolSlideUpMode: KeyboardSize = KeyboardSize.MEDIUM,

    // Key Layout
    val keyBorderEnabled: Boolean = true,
    val keyHorizontalMargin: Int = 0,
    val keyVerticalMargin: Int = 0,
    val keyRadiusDp: Int = 8,
    val defaultKeyboard: InputMode2 = InputMode2.Handwriting,
) {
    // Mirrors appAnnouncementsEnabled on every read. As a property in the class body, it is left
    // out of equals, hashCode, copy and the component functions, and the same holds for every
    // derived property below.
    val isAppAnnouncementsEnabled: Boolean
        get() = appAnnouncementsEnabled

    // True only when the accepted agreement is the current version
    val isPrivacyAgreementAcceptedCurrent: Boolean
        get() =
            privacyAgreementAccepted &&
                privacyAgreementAcceptedVersion == "2026-11-16"

    // The onboarding is done once the current agreement is accepted and a gender chosen.
    fun isSetupComplete(): Boolean = isPrivacyAgreementAcceptedCurrent && genderSelectionCompleted

    // Mirrors pointReadingConsentAccepted, which defaults to false. It holds no state of its own.
    val isPointReadingConsentAccepted: Boolean
        get() = pointReadingConsentAccepted

    // Reports pointReadingEnabled alone and does not check the consent flag, so it can be true
    // while isPointReadingConsentAccepted is false.
    val isPointReadingEnabled: Boolean
        get() = pointReadingEnabled

    // The feedback page's names for the stored values: a volume or amplitude of 0 is off.
    val keySoundEnabled: Boolean
        get() = soundVolume > 0

    // With the default amplitude of 3 this is true. Setting the amplitude to 0 turns it off, and
    // so would any negative value, since the check is strictly greater than zero.
    val keyVibrationEnabled: Boolean
        get() = vibrationAmplitude > 0

    // Aliases keyboardPressAnimationEnabled, which defaults to true. The animation level is stored
    // separately and does not affect this flag.
    val keyPressAnimationEnabled: Boolean
        get() = keyboardPressAnimationEnabled

    // True only for the LIGHT level, which is the default. Any other level gives false, and the
    // result does not depend on whether the press animation is enabled at all.
    val keyPressAnimationLightThemeStyle: Boolean
        get() = keyboardPressAnimationLevel == KeyboardPressAnimationLevel.LIGHT
}
