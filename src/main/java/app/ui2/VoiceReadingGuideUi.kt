/*
 * Shows an edge-to-edge dialog that outlines a screen rectangle in white and places a tappable
 * guide bubble just below it. The content stacks a full-size tap catcher that dismisses, then the
 * highlight box and the bubble, which share one action handler. When the rectangle is null, only
 * the dismiss layer is drawn.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.TextStyles

import com.ggdfwl.imezmsrf.R

/**
 * Upper bound on bubble width; narrower screens shrink the bubble to the available width.
 */
private val GuideMaxWidth = 280.dp
/**
 * Stroke width of the highlight outline.
 */
private val DividerWidth = 1.dp
/**
 * Vertical gap between the highlight's bottom edge and the bubble.
 */
private val GuideSpacing = 5.dp

/**
 * The bubble is at least 64dp tall and grows with its text. While pressed it shrinks to 97%
 * instead of showing a ripple.
 */
@Composable
private fun VoiceReadingGuideBubble(onClick: () -> Unit, modifier: Modifier) {
    val interactionSource = remember { MutableInteractionSource() }
    // The collected press state recomposes the bubble, so the scale follows the finger.
    val isPressed by interactionSource.collectIsPressedAsState()
    Box(
        modifier = modifier
            .heightIn(min = 64.dp)
            .scale(if (isPressed) 0.97f else 1f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClickLabel = "开启语音点读",
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize with FillBounds stretches the artwork to the Box, whose size comes from
        // the Row, so longer text enlarges the bubble.
        Image(
            painter = painterResource(R.drawable.voice_reading_guide_bubble),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Row(
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.voice_reading_guide_icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            // weight(1f) gives the text the row width left after the icon, so it wraps rather than
            // overflowing the bubble.
            Text(
                text = "点击开启语音点读",
                modifier = Modifier.weight(1f),
                color = Color(ImeMath.currentColors().colors.textPrimary),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = TextStyles.lineHeightFor(18.sp)
            )
        }
    }
}

/**
 * Later children sit above the catcher and take taps inside their bounds, so only taps elsewhere
 * dismiss. The rect is in pixels and is converted to dp with the current density.
 */
@Composable
private fun VoiceReadingGuideContent(rect: Rect?, onDismiss: () -> Unit, onAction: () -> Unit) {
    val density = LocalDensity.current
    val maskInteractionSource = remember { MutableInteractionSource() }
    val highlightInteractionSource = remember { MutableInteractionSource() }
    // The highlight and the bubble share this handler, built from onAction with
    // ButtonEmphasis.MEDIUM.
    val onGuideClick = rememberInteractionHapticClick(
        ButtonEmphasis.MEDIUM,
        onClick = onAction
    )
    // maxWidth from the constraints clamps both the bubble's width and its x position.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Tapping outside the highlighted area closes the guide
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = maskInteractionSource,
                    indication = null,
                    onClick = onDismiss
                )
        )
        if (rect != null) {
            // Example: with maxWidth 360dp, the bubble is 280dp wide and x is clamped to 0..80dp,
            // so a highlight at left 120dp puts the bubble at 80dp. Below 280dp the range
            // collapses to 0.
            val guideWidth = GuideMaxWidth.coerceAtMost(maxWidth)
            val highlightLeft = with(density) { rect.left.toDp() }
            val highlightTop = with(density) { rect.top.toDp() }
            Box(
                modifier = Modifier
                    .offset(x = highlightLeft, y = highlightTop)
                    .size(
                        width = with(density) { rect.width.toDp() },
                        height = with(density) { rect.height.toDp() }
                    )
                    .border(DividerWidth, Color.White)
                    .clickable(
                        interactionSource = highlightInteractionSource,
                        indication = null,
                        role = Role.Button,
                        onClick = onGuideClick
                    )
            )
            // Keep the bubble below the highlighted area and inside the screen
            VoiceReadingGuideBubble(
                onClick = onGuideClick,
                modifier = Modifier
                    .offset(
                        x = highlightLeft.coerceIn(0.dp, (maxWidth - guideWidth).coerceAtLeast(0.dp)),
                        y = with(density) { rect.bottom.toDp() } + GuideSpacing
                    )
                    .width(guideWidth)
            )
        }
    }
}

/**
 * onDismiss runs for the dialog's dismiss requests and for taps outside the highlight and bubble.
 * onAction runs for taps on either of them.
 */
@Composable
fun VoiceReadingGuideOverlay(rect: Rect?, onDismiss: () -> Unit, onAction: () -> Unit) {
    // Called on every composition of the overlay, before the dialog.
    AnnouncementDialogs.ShowAnnouncementDialog("dialog.voiceReadingGuide", "语音点读引导", "点击开启语音点读", false)
    // Turning off the default width and decor fitting lets the content span the whole window,
    // where the rect offsets are applied.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        VoiceReadingGuideContent(rect = rect, onDismiss = onDismiss, onAction = onAction)
    }
}
