/*
 * Renders a full-page empty state on the page background: an illustrated title and message, with a
 * wide refresh button below them. The button owns an interaction source, so one press state drives
 * both the click and a shrink effect. Clicks go through a haptic wrapper before reaching
 * onRefresh.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles

/**
 * The color defaults read the current theme each time the function is called. Because message has
 * no default and comes after modifier, callers pass it by name.
 */
@Composable
fun PageEmptyContent(
    title: String,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    message: String,
    refreshText: String = "刷新",
    containerColor: Color = getAppPageBackground(),
    iconColor: Color = Color(ImeMath.currentColors().colors.textMuted),
    buttonColor: Color = Color(ImeMath.currentColors().colors.actionBackground),
    scrollable: Boolean = true
) {
    // Remembering the source keeps the same instance across recompositions, so pressed state
    // survives them.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Wraps onRefresh with medium haptic feedback, and the clickable below receives this wrapper.
    val onRefreshClick = rememberInteractionHapticClick(ButtonEmphasis.MEDIUM, onClick = onRefresh)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(containerColor)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The column scrolls only when scrollable is true; otherwise the empty Modifier adds
        // nothing. Because padding comes after verticalScroll, it sits inside the scrolled
        // content.
        Column(
            modifier = Modifier
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
                .padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            IllustratedEmptyState(
                title = title,
                description = message,
                color = iconColor
            )
            // While the button is pressed, it scales to 97 percent. Scale comes first, so the
            // background and label shrink together. A null indication removes the default ripple,
            // which leaves the scale as the only press feedback.
            Box(
                modifier = Modifier
                    .scale(if (pressed) 0.97f else 1f)
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .background(buttonColor, RoundedCornerShape(24.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onRefreshClick
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The line height is derived from the same 18.sp as the font size.
                Text(
                    text = refreshText,
                    color = Color(ImeMath.currentColors().colors.actionForeground),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = TextStyles.lineHeight(18.sp),
                )
            }
        }
    }
}
