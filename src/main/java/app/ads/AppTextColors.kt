package app.ads

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.ime.util.ImeMath

/** Text colours of the ad card, from the brand theme. */
object AppTextColors {
    @Composable
    fun supportingColor(): Color = Color(ImeMath.currentColors().colors.textPrimary).copy(alpha = .6f)

    @Composable
    fun badgeBackgroundColor(): Color = Color(ImeMath.currentColors().colors.surfaceVariant).copy(alpha = .9f)
}
