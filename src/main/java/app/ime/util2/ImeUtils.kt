package app.ime.util2

import android.util.Log
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PlanFingerprint
import app.config2.PurchaseConfirmationFactory
import app.dispatch.SessionPayload
import app.keyboard.ui.KeyboardMemberState
import app.payment.findSignedPayment
import app.settings.backup.SettingsTransform
import app.settings.backup.UserSettings

internal fun logDebug(message: String) {
    // The tag must be enabled for DEBUG, so nothing is logged by default.
    if (Log.isLoggable("MemberPromoVideo", Log.DEBUG)) {
        Log.d("MemberPromoVideo", message)
    }
}

// The keyboard weekly panel's recorded agreement (split from ImeUtilsRest.kt): the confirmation it hands to the app.
// userId and deviceId carry the renewal and the service agreement's versions (the confirmation's two agreement versions).
internal fun resolvePlan(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
): MemberPaymentOption? {
    // Any disabled, loading or errored state, or a blank owner key, user id or device id, yields
    // null instead of a partial request.
    if (!memberState.weeklyActivityEnabled
        || memberState.loading
        || memberState.error != null
        || memberState.ownerKey.isBlank()
        || userId.isBlank()
        || deviceId.isBlank()
    ) return null
    val currentPlan = memberState.plans.firstOrNull { it.id == plan.id } ?: return null
    // The stored plan must equal the requested one in every field except selected, so a panel built
    // from a stale or altered plan yields null.
    if (currentPlan.copy(selected = false) != plan.copy(selected = false)) return null
    return findSignedPayment(plan, memberState.wechatPayEnabled, memberState.alipayEnabled)
}

// ============================================================
// 构建 PurchaseConfirmation JSON
// ============================================================

internal fun buildSessionPayload(
    memberState: KeyboardMemberState,
    plan: MemberPlan,
    userId: String,
    deviceId: String,
    capturedAtMillis: Long,
): SessionPayload? {
    // A zero or negative capture time yields no payload.
    if (capturedAtMillis <= 0L) return null
    val payOption = resolvePlan(memberState, plan, userId, deviceId) ?: return null
    val confirmation = PurchaseConfirmationFactory.createPurchaseConfirmation(
        memberState.ownerKey,
        plan,
        payOption,
        userId,
        deviceId,
        capturedAtMillis,
    )
    val json = PlanFingerprint.jsonConfig.encodeToString(PurchaseConfirmationFactory.serializer(), confirmation)
    return SessionPayload(
        planId = plan.id,
        confirmationJson = json,
    )
}

// The settings store (split from ImeUtilsRest.kt): the app's first-run defaults are written through it;
// each sidebar entry is one "key\tvalue" line (SettingsTransform 1), as SettingsRepository reads it.
internal fun saveSettings(editor: android.content.SharedPreferences.Editor, settings: UserSettings) {
    // Enums are stored by name, so renaming a constant breaks reading older values. Nothing is
    // committed here.
    editor.putString("dark_theme_config", settings.darkThemeConfig.name)
    editor.putInt("app_accent_color", settings.appAccentColor)
    editor.putString("keyboard_skin_id", settings.keyboardSkinId)
    editor.putString("default_keyboard", settings.defaultKeyboard.name)
    editor.putBoolean("ime_feedback", settings.imeFeedbackEnabled)
    editor.putInt("candidate_text_size", settings.candidateTextSize)
    editor.putInt("sound_volume", settings.soundVolume)
    editor.putInt("vibration_amplitude", settings.vibrationAmplitude)
    editor.putInt("long_press_timeout", settings.longPressTimeoutMs)
    editor.putBoolean("key_border_enabled", settings.keyBorderEnabled)
    editor.putInt("key_horizontal_margin", settings.keyHorizontalMargin)
    editor.putInt("key_vertical_margin", settings.keyVerticalMargin)
    editor.putInt("key_radius_dp", settings.keyRadiusDp)
    editor.putBoolean("keyboard_balloon_enabled", settings.keyboardBalloonEnabled)
    editor.putString("half_width_symbols_mode", settings.halfWidthSymbolsMode.name)
    editor.putBoolean("app_announcements", settings.appAnnouncementsEnabled)
    editor.putInt("speech_rate", settings.speechRate)
    editor.putString("speech_voice", settings.speechVoiceId)
    editor.putString("voice_input_language", settings.voiceInputLanguage)
    editor.putString("asr_provider", settings.asrProvider.name)
    editor.putBoolean("clipboard_listening_enabled", settings.clipboardListeningEnabled)
    editor.putInt("clipboard_history_limit", settings.clipboardHistoryLimit)
    editor.putBoolean("clipboard_suggestion_enabled", settings.clipboardSuggestionEnabled)
    editor.putString("clipboard_layout", settings.clipboardLayout.name)
    editor.putBoolean("sidebar_symbols_enabled", settings.sidebarSymbolsEnabled)
    // Entries are newline-joined, so an entry containing a newline splits when read back.
    editor.putString("sidebar_pinyin_symbols", settings.sidebarPinyinSymbols.map { SettingsTransform(1)(it) as String }.joinLines())
    editor.putString("sidebar_number_symbols", settings.sidebarNumberSymbols.map { SettingsTransform(1)(it) as String }.joinLines())
    editor.putBoolean("traditional_chinese_enabled", settings.traditionalChineseEnabled)
    editor.putBoolean("chinese_prediction_enabled", settings.chinesePredictionEnabled)
    editor.putBoolean("chinese_prediction_date_enabled", settings.chinesePredictionDateEnabled)
    editor.putBoolean("english_word_completion_enabled", settings.englishWordCompletionEnabled)
    editor.putBoolean("english_auto_space_enabled", settings.englishAutoSpaceEnabled)
    editor.putBoolean("input_calculation_enabled", settings.inputCalculationEnabled)
    editor.putBoolean("emoji_input_enabled", settings.emojiInputEnabled)
    editor.putBoolean("symbol_pair_input_enabled", settings.symbolPairInputEnabled)
    editor.putInt("handwriting_stroke_width", settings.handwritingStrokeWidth)
    editor.putInt("handwriting_recognition_ms", settings.handwritingRecognitionMs)
    editor.putBoolean("handwriting_expanded", settings.handwritingExpanded)
    editor.putBoolean("ime_hide_icon_enabled", settings.imeHideIconEnabled)
    editor.putInt("keyboard_height_percent", settings.keyboardHeightPercent)
    editor.putBoolean("keyboard_font_bold", settings.keyboardFontBold)
    editor.putInt("keyboard_font_size_percent", settings.keyboardFontSizePercent)
    editor.putBoolean("keyboard_press_animation_enabled", settings.keyboardPressAnimationEnabled)
    editor.putBoolean("keyboard_smooth_mode_enabled", settings.keyboardSmoothModeEnabled)
    editor.putString("keyboard_press_animation_level", settings.keyboardPressAnimationLevel.name)
    editor.putBoolean("keyboard_symbol_enabled", settings.keyboardSymbolEnabled)
    editor.putString("symbol_slide_up_mode", settings.symbolSlideUpMode.name)
}

internal fun List<String>.joinLines(): String = joinToString("\n") { it }

internal fun sanitizeErrorCode(value: String?): String {
    // Trimmed before truncating to 256 chars. Null or blank input gives "sdk_error".
    val code = (value ?: "").trim()
        .take(256)
        .takeIf(String::isNotEmpty)
    return code ?: "sdk_error"
}
