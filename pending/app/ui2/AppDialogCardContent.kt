/*
 * Lays out a dialog as a Material 3 card: either a custom header or a title and subtitle, then a
 * body that can scroll, then up to two action buttons. AppDialogCard caps the card's width and
 * height, gives the body a non-filling weight so the card shrinks to its content, and hands the
 * buttons to HorizontalActions or VerticalActions according to the ActionLayout value.
 * scrolledPastTop turns the scroll position into a boolean. The card uses it to attach a fade
 * layer to the scrolling body only after the body has left its top.
 */
package app.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.appColors

/**
 * Renders the M3 [Card] holding the resolved header + body + actions.
 * Body is wrapped in a verticalScroll Column when [scrollable].
 */
@Composable
private fun AppDialogCard(
    maxHeightFraction: Float,
    modifier: Modifier,
    scrollable: Boolean,
    content: (@Composable () -> Unit)?,
    title: String?,
    primaryAction: AppDialogAction?,
    secondaryAction: AppDialogAction?,
    state: ActionLayout,
    header: (@Composable () -> Unit)?,
    subtitle: String?,
) {
    BoxWithConstraints {
        // maxHeight is the height the parent allows. The fraction is clamped before scaling, so
        // 0.8 on an 800dp screen caps the card at 640dp, and 1.5 is treated as 1, giving 800dp.
        val adaptiveMaxHeight: Dp = maxHeightFraction.coerceIn(0f, 1f) * maxHeight
        // widthIn comes before fillMaxWidth, so the card fills its parent up to this width. In a
        // 300dp parent it is 300dp wide, and in a 400dp parent it is 343dp wide.
        val dialogWidth = 343.dp
        Card(
            modifier = modifier.widthIn(max = dialogWidth).fillMaxWidth().heightIn(max = adaptiveMaxHeight),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = appColors().surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 24.dp),
            ) {
                // A non-null header replaces the title and subtitle completely, so both are
                // ignored even when they are set.
                if (header != null) {
                    header()
                    Spacer(Modifier.height(16.dp))
                } else {
                    // Each of title and subtitle is optional on its own, and each brings its own
                    // spacer. A missing one leaves no gap behind.
                    if (title != null) {
                        Text(
                            text = title,
                            style = TextStyles.titleLarge(MaterialTheme.colorScheme.onSurface),
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            style = TextStyles.bodyMedium(MaterialTheme.colorScheme.onSurfaceVariant),
                        )
                        Spacer(Modifier.height(16.dp))
                    }
                }
                // fill = false lets the body take leftover height without being stretched to fill
                // it. While the content is small, the card shrinks to fit. Once heightIn caps the
                // card, the body is the part that gives up space, so the header and actions stay
                // visible.
                val bodyWeight = Modifier.weight(1f, fill = false)
                if (content != null) {
                    if (scrollable) {
                        // The weight goes on this wrapper so that the scrolling Column inside gets
                        // a bounded height to scroll within.
                        BoxWithConstraints(modifier = bodyWeight) {
                            val scrollState = rememberScrollState()
                            // The gradient is drawn over the body, in its own offscreen layer, only
                            // while content sits above the viewport. At the top, the body draws with
                            // a plain Modifier.
                            val scrollStyleModifier = if (scrolledPastTop(scrollState)) {
                                // The offscreen layer makes DstIn blend only against the body's
                                // own pixels. Without it, the gradient would also erase the card
                                // surface and anything beneath it. The gradient runs from
                                // transparent at the top of the body to opaque at the bottom, so
                                // the body's alpha ramps from zero at its top edge up to full at
                                // its bottom.
                                Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
                                    drawContent()
                                    val fadeBrush = Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color.Black),
                                    )
                                    drawRect(
                                        brush = fadeBrush,
                                        blendMode = BlendMode.DstIn,
                                    )
                                }
                            } else {
                                Modifier
                            }
                            // The draw modifier sits outside verticalScroll, so the fade stays
                            // fixed to the visible viewport while the content scrolls beneath it.
                            Column(
                                modifier = scrollStyleModifier.verticalScroll(scrollState),
                            ) {
                                content()
                            }
                        }
                    } else {
                        Box(modifier = bodyWeight) {
                            content()
                        }
                    }
                } else {
                    // With fill = false and nothing to measure, this spacer ends up zero high. The
                    // gap above the actions is then just the fixed 24dp below.
                    Spacer(bodyWeight)
                }
                Spacer(Modifier.height(24.dp))
                when (state) {
                    ActionLayout.HORIZONTAL -> HorizontalActions(secondaryAction, primaryAction)
                    ActionLayout.VERTICAL_STACKED -> VerticalActions(secondaryAction, primaryAction)
                }
            }
        }
    }
}

/**
 * Returns true if the user has scrolled below the very-top of the [scrollState].
 */
@Suppress("ComposableNaming")
@Composable
private fun scrolledPastTop(scrollState: androidx.compose.foundation.ScrollState): Boolean {
    // The first value is read straight from the scroll state, so a body that is already scrolled
    // starts faded without waiting for a flow emission.
    var scrolled by remember { mutableStateOf(scrollState.value > 0) }
    LaunchedEffect(scrollState) {
        // snapshotFlow emits only when the boolean actually changes. The caller therefore
        // recomposes when the position crosses zero, not on every scrolled pixel.
        snapshotFlow { scrollState.value > 0 }
            .collect { scrolled = it }
    }
    return scrolled
}

/**
 * Single horizontal row: [secondary][Spacer][primary], each side taking an equal share of the width.
 * The primary side is omitted when null; the secondary slot stays empty when null.
 */
@Composable
private fun HorizontalActions(
    secondary: AppDialogAction?,
    primary: AppDialogAction?,
) {
    // Both sides are weighted 1f, and the 16dp spacer exists only with a primary action. Inside
    // the 295dp content width (343dp minus 48dp padding), each side gets (295 − 16) / 2 = 139.5dp.
    // Without a primary action, the secondary side takes the whole row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This weighted Row is emitted even when secondary is null. That keeps the left half
        // empty, so the primary button stays in the right half.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (secondary != null)
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    buttonRole = ButtonRole.PrimaryActionVariant,
                    onClick = secondary.onClick,
                    content = {
                        Text(
                            text = secondary.label,
                            style = TextStyles.bodyLarge(),
                        )
                    },
                )
        }
        // When the primary action is disabled, its label switches from onPrimary to
        // onSurfaceVariant.
        if (primary != null) {
            Spacer(Modifier.width(16.dp))
            Button(
                modifier = Modifier.weight(1f),
                buttonRole = ButtonRole.PrimaryActionDefault,
                enabled = primary.enabled,
                onClick = primary.onClick,
                content = {
                    Text(
                        text = primary.label,
                        style = TextStyles.bodyLarge(
                            if (primary.enabled) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    )
                },
            )
        }
    }
}

/**
 * Two stacked rows: secondary on top, primary below. Each fills the
 * width.
 */
@Composable
private fun VerticalActions(
    secondary: AppDialogAction?,
    primary: AppDialogAction?,
) {
    // The two buttons are stacked with no spacer between them, and either one may be absent. When
    // only one action is set, it takes the full width alone.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        if (secondary != null)
            Button(
                modifier = Modifier.fillMaxWidth(),
                buttonRole = ButtonRole.PrimaryActionVariant,
                onClick = secondary.onClick,
                content = {
                    Text(
                        text = secondary.label,
                        style = TextStyles.bodyLarge(),
                    )
                },
            )
        if (primary != null)
            Button(
                modifier = Modifier.fillMaxWidth(),
                buttonRole = ButtonRole.PrimaryActionDefault,
                enabled = primary.enabled,
                onClick = primary.onClick,
                content = {
                    Text(
                        text = primary.label,
                        style = TextStyles.bodyLarge(
                            if (primary.enabled) MaterialTheme.colorScheme.onPrimary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        ),
                    )
                },
            )
    }
}
