package app.keyboard.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.ui.AppTextSize
import app.ui.TextStyles

// Content of the animated elapsed-time label in the voice recording panel.
internal fun voiceStatusTextContent(color: Color): @Composable AnimatedContentScope.(Int) -> Unit =
    { elapsed ->
        Text(
            text = formatElapsed(elapsed),
            color = color,
            fontSize = AppTextSize.Supporting,
            fontWeight = FontWeight.Medium,
            lineHeight = TextStyles.lineHeight(AppTextSize.Supporting, 1.375f),
        )
    }

/** Elapsed seconds as minutes:seconds, e.g. 65 as 01:05. */
internal fun formatElapsed(seconds: Int): String = "%02d:%02d".format(seconds.coerceAtLeast(0) / 60, seconds.coerceAtLeast(0) % 60)
