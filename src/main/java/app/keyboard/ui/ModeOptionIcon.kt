package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.dispatch.PanelType
import app.settings.backup.InputMode2
import app.ui.ThemeLocals
import com.ggdfwl.imezmsrf.R

@Composable
internal fun ModeOptionIcon(selected: Boolean, option: KeyboardModeOption, iconScale: Float) {
    Box(contentAlignment = Alignment.Center) {
        if (selected) {
            // Reading the theme assets ties this badge to theme changes.
            val assets = ThemeLocals.LocalTheme.current
            Image(
                painter = painterResource(R.drawable.brand_selection_checked),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(3.dp)
                    .size(20.dp)
                    .zIndex(1f)
            )
        }
        // A when expression without else must cover every InputMode2, so a new mode fails to
        // compile here.
        val iconRes = when (option.mode) {
            InputMode2.Handwriting -> R.drawable.redesign_keyboard_mode_handwriting
            InputMode2.Pinyin26 -> R.drawable.redesign_keyboard_mode_pinyin
            InputMode2.PinyinT9 -> R.drawable.redesign_keyboard_mode_t9
            InputMode2.Stroke -> R.drawable.redesign_keyboard_mode_stroke
            InputMode2.English -> R.drawable.redesign_keyboard_mode_english
            // Voice takes the toolbar icon, which varies with selected, unlike the fixed drawables
            // above.
            InputMode2.Voice -> toolbarIconRes(PanelType.Voice, selected)
        }
        // Composed after the badge; the badge's zIndex keeps it above the mode icon.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size((24f * iconScale).dp)
        )
    }
}

/** The toolbar's icon for a panel's button, lit while the panel is open (the voice panel's is the one asked for). */
fun toolbarIconRes(panel: PanelType, selected: Boolean): Int = when (panel) {
    PanelType.Voice -> if (selected) R.drawable.redesign_keyboard_toolbar_voice_selected else R.drawable.redesign_keyboard_toolbar_voice
    else -> error("no toolbar icon for $panel")
}
