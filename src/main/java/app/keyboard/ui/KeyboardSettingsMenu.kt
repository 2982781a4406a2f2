package app.keyboard.ui

import androidx.compose.foundation.layout.PaddingValues
import app.ui2.KeyboardUserInfoHeader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.config2.KeyboardSettingsMenuItem
import app.ime.util.ImeMath
import app.remote.ClientSession
import app.settings.backup.InputMode2
import app.ui.AppTextSize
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

/**
 * The settings menu grid: first the account row (KeyboardUserInfoHeader: its login opens the login page, its
 * member button the in-keyboard member panel, the first commit's onMemberClick, BooleanCallback kind 2), then the items three a row, a tapped item
 * sends its event (settingsMenuEvent), and the last cell opens the default-keyboard picker. The
 * developer-login flag picks none of the items known here.
 */
@Composable
internal fun SettingsMenuGrid(
    items: ArrayList<KeyboardSettingsMenuItem>,
    defaultKeyboard: InputMode2,
    clientSession: ClientSession,
    developerLoginEnabled: Boolean,
    onOpenKeyboardSettings: () -> Unit,
    onAction: (ChoiceAction) -> Unit,
) {
    val cells = items.map { item -> item.title to { settingsMenuEvent(item.action)?.let(onAction); Unit } } +
        ("键盘设置" to onOpenKeyboardSettings)
    Column(Modifier.fillMaxWidth()) {
        KeyboardUserInfoHeader(
            clientSession, { onAction(OpenAppEvent(SidebarKind.Login, null)) }, { onAction(OpenPanel(PanelType.Member)) },
            showMembership = true, avatarPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), avatarGap = 10.dp,
        )
        MenuCells(cells, null)
    }
}

/**
 * The default-keyboard picker: each keyboard the keyboard can open on, the current one marked; a
 * tap stores the choice. No keyboard here needs the AI flags.
 */
@Composable
internal fun DefaultKeyboardSettings(
    defaultKeyboard: InputMode2,
    isAIEnabled: Boolean,
    smartKeyboardExpired: Boolean,
    onChange: (InputMode2) -> Unit,
) {
    MenuCells(InputMode2.entries.map { mode -> mode.label() to { onChange(mode) } }, defaultKeyboard.label())
}

@Composable
private fun MenuCells(cells: List<Pair<String, () -> Unit>>, selected: String?) {
    val textColor = Color(ImeMath.currentColors().colors.onSurface)
    val selectedColor = Color(ImeMath.currentColors().colors.accent)
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        cells.chunked(3).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (title, onClick) ->
                    Text(title, color = if (title == selected) selectedColor else textColor, fontSize = AppTextSize.Body,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f).semantics { this.selected = title == selected }.keyboardPressClickable(onClick = onClick)
                            .padding(vertical = 10.dp))
                }
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
