package settings

import app.settings.backup.UserSettings

/** Brings settings into their valid ranges before they are stored; null when they can't be used. */
object SettingsSanitizer {
    fun sanitize(settings: UserSettings): UserSettings? {
        if (settings.keyboardSkinId.isBlank()) return null
        return settings.copy(
            speechRate = settings.speechRate.coerceIn(0, 4),
            keyboardFontSizePercent = settings.keyboardFontSizePercent.coerceIn(70, 170),
            keyHorizontalMargin = settings.keyHorizontalMargin.coerceIn(0, 100),
            keyVerticalMargin = settings.keyVerticalMargin.coerceIn(0, 100),
            keyRadiusDp = settings.keyRadiusDp.coerceIn(0, 60),
        )
    }
}
