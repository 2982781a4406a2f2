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
import app.dispatch.PanelType
import app.ui.ThemeLocals
import com.ggdfwl.imezmsrf.R

@Composable
private fun ModeOptionIcon(selected: Boolean, option: KeyboardModeOption, iconScale: Float) {
    Box(contentAlignment = Alignment.Center) {
        if (selected) {
            // Reading the theme assets ties this badge to theme changes.
            val assets = ThemeLocals.current.assets
            Image(
                painter = painterResource(R.drawable.brand_selection_checked),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(3.dp)
                    .size(20.dp)
            )
        }
        // A when expression without else must cover every InputMode, so a new mode fails to
        // compile here.
        val iconRes = when (option.mode) {
            InputMode.HANDWRITING -> R.drawable.redesign_keyboard_mode_handwriting
            InputMode.PINYIN -> R.drawable.redesign_keyboard_mode_pinyin
            InputMode.T9 -> R.drawable.redesign_keyboard_mode_t9
            InputMode.STROKE -> R.drawable.redesign_keyboard_mode_stroke
            InputMode.ENGLISH -> R.drawable.redesign_keyboard_mode_english
            // Voice takes the toolbar icon, which varies with selected, unlike the fixed drawables
            // above.
            InputMode.VOICE -> toolbarIconRes(PanelType.Voice, selected)
        }
        // Drawn after the badge, so the mode icon sits on top of it.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size((24f * iconScale).dp)
        )
    }
}
