package app.keyboard.ui

import androidx.compose.ui.graphics.Color

/** The keyboard's fixed palette for its dialogs over the keys: text, divider and the top bar's item states. */
internal object AppColors {
    val TextPrimary = Color(0xFF1F2329)
    val TextSecondary = Color(0xFF8F959E)
    val Border = Color(0xFFE5E6EB)
    val TopbarItemBackground = Color(0xFFF5F6F7)
    val TopbarItemSelectedBackground = Color(0xFFE1EAFF)
    val TopbarItemPressedBackground = Color(0xFFC9D6F2)
    val TopbarSettingsFilledIcon = Color(0xFF3370FF)
    val TopbarEmojiTabSelectedText = Color(0xFF3370FF)
}
