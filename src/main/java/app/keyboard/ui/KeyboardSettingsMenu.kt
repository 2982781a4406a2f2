package app.keyboard.ui

import app.config2.KeyboardSettingsMenuItem
import app.dispatch.ChoiceAction
import app.dispatch.OpenAppEvent
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.SidebarKind

val menuItems: List<KeyboardSettingsMenuItem> = listOf(
    KeyboardSettingsMenuItem("皮肤", "skin"),
    KeyboardSettingsMenuItem("教程", "tutorial"),
    KeyboardSettingsMenuItem("设置", "all_settings"),
    KeyboardSettingsMenuItem("语音点读", "point_read"),
    KeyboardSettingsMenuItem("音色设置", "voice_settings"),
    KeyboardSettingsMenuItem("震动设置", "keyboard_feedback"),
    KeyboardSettingsMenuItem("性别设置", "gender_settings"),
    KeyboardSettingsMenuItem("拍照识图", "photo_read"),
    KeyboardSettingsMenuItem("升级", "upgrade"),
)

/**
 * What a settings menu item opens: the clipboard panel or an app page. Unknown actions and
 * "customer_service" give null, so nothing is sent.
 */
fun settingsMenuEvent(action: String): ChoiceAction? =
    when (action) {
        "clipboard" -> OpenPanel(PanelType.Clipboard)
        "gender_settings" -> OpenAppEvent(SidebarKind.GenderSettings, null)
        "keyboard_feedback" -> OpenAppEvent(SidebarKind.KeyboardFeedback, null)
        "photo_read" -> OpenAppEvent(SidebarKind.PhotoRead, null)
        "upgrade" -> OpenAppEvent(SidebarKind.Update, null)
        "customer_service" -> null
        "voice_settings" -> OpenAppEvent(SidebarKind.VoiceSettings, null)
        "skin" -> OpenAppEvent(SidebarKind.Skin, null)
        "tutorial" -> OpenAppEvent(SidebarKind.Tutorial, null)
        "all_settings" -> OpenAppEvent(SidebarKind.Settings, null)
        "point_read" -> OpenAppEvent(SidebarKind.VoiceReadingSettings, null)
        else -> null
    }
