package prefs

import android.content.SharedPreferences
import app.settings.backup.UserSettings

/** Writes the user settings under the keys SettingsRepository reads them from. */
object SettingsPreferences {
    fun write(editor: SharedPreferences.Editor, settings: UserSettings) {
        editor.putString("dark_theme_config", settings.darkThemeConfig.name)
            .putInt("app_accent_color", settings.appAccentColor)
            .putString("keyboard_skin_id", settings.keyboardSkinId)
            .putBoolean("ime_feedback", settings.imeFeedbackEnabled)
            .putInt("candidate_text_size", settings.candidateTextSize)
            .putInt("sound_volume", settings.soundVolume)
            .putInt("vibration_amplitude", settings.vibrationAmplitude)
            .putInt("long_press_timeout", settings.longPressTimeoutMs)
            .putBoolean("keyboard_balloon_enabled", settings.keyboardBalloonEnabled)
            .putString("half_width_symbols_mode", settings.halfWidthSymbolsMode.name)
            .putBoolean("app_announcements", settings.appAnnouncementsEnabled)
            .putInt("speech_rate", settings.speechRate)
            .putString("voice_input_language", settings.voiceInputLanguage)
            .putBoolean("clipboard_listening_enabled", settings.clipboardListeningEnabled)
            .putInt("clipboard_history_limit", settings.clipboardHistoryLimit)
            .putBoolean("clipboard_suggestion_enabled", settings.clipboardSuggestionEnabled)
            .putString("clipboard_layout", settings.clipboardLayout.name)
            .putBoolean("sidebar_symbols_enabled", settings.sidebarSymbolsEnabled)
            .putBoolean("traditional_chinese_enabled", settings.traditionalChineseEnabled)
            .putBoolean("chinese_prediction_enabled", settings.chinesePredictionEnabled)
            .putBoolean("chinese_prediction_date_enabled", settings.chinesePredictionDateEnabled)
            .putBoolean("english_word_completion_enabled", settings.englishWordCompletionEnabled)
            .putBoolean("english_auto_space_enabled", settings.englishAutoSpaceEnabled)
            .putBoolean("emoji_input_enabled", settings.emojiInputEnabled)
            .putBoolean("symbol_pair_input_enabled", settings.symbolPairInputEnabled)
            .putInt("handwriting_stroke_width", settings.handwritingStrokeWidth)
            .putInt("handwriting_recognition_ms", settings.handwritingRecognitionMs)
            .putBoolean("ime_hide_icon_enabled", settings.imeHideIconEnabled)
            .putInt("keyboard_height_percent", settings.keyboardHeightPercent)
            .putBoolean("keyboard_font_bold", settings.keyboardFontBold)
            .putInt("keyboard_font_size_percent", settings.keyboardFontSizePercent)
            .putBoolean("keyboard_press_animation_enabled", settings.keyboardPressAnimationEnabled)
            .putString("keyboard_press_animation_level", settings.keyboardPressAnimationLevel.name)
            .putBoolean("keyboard_symbol_enabled", settings.keyboardSymbolEnabled)
            .putString("symbol_slide_up_mode", settings.symbolSlideUpMode.name)
            .putBoolean("key_border_enabled", settings.keyBorderEnabled)
            .putInt("key_horizontal_margin", settings.keyHorizontalMargin)
            .putInt("key_vertical_margin", settings.keyVerticalMargin)
            .putInt("key_radius_dp", settings.keyRadiusDp)
    }

    /** The settings are read once into memory; nothing else is held here to trim. */
    fun trimMemory() = Unit
}
