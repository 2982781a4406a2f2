/*
 * Draws the inside of a key as stacked layers: an optional skin background image tinted by an
 * overlay colour, then a fill shown while the key is pressed, then either the skin's foreground
 * icon or the caller's own content. The object holds everything it draws, and invoking it composes
 * those layers. A new object is needed to show a changed pressed state or image. The icon replaces
 * the caller's content only when the skin defines an icon and its bitmap is supplied; otherwise
 * the content is drawn over the same background layers.
 */
package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.dp
import app.skin.ScaleType
import app.skin.SkinKeyStyle
import app.skin.SkinKeyVisualOverride

/** 皮肤按键内容层；图层、按压态和图标定位统一在这里应用。 */
internal class SkinKeySurfaceContent(
    private val skin: SkinKeyVisualOverride?,
    private val backgroundImage: ImageBitmap?,
    private val pressed: Boolean,
    private val pressStyle: SkinKeyStyle?,
    private val iconImage: ImageBitmap?,
    private val iconSizePercent: Float,
    private val label: String,
    private val content: @Composable BoxScope.() -> Unit,
) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The background layers are drawn only when the skin has a background and its bitmap
            // is supplied; either one alone draws nothing.
            skin?.background?.let { background ->
                backgroundImage?.let { image ->
                    Image(
                        bitmap = image,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(background.opacity),
                        contentScale = if (background.scale == ScaleType.CROP) ContentScale.Crop else ContentScale.Fit,
                        alignment = BiasAlignment(
                            ((background.focusX.coerceIn(0f, 1f) * 2f) - 1f),
                            ((background.focusY.coerceIn(0f, 1f) * 2f) - 1f),
                        ),
                    )
                    // The overlay colour keeps its hue, but its alpha is replaced by
                    // overlayOpacity. This box is drawn over the image and inside the same check,
                    // so it never appears without a bitmap.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                parseHexColor(background.overlayColor)
                                    .copy(alpha = background.overlayOpacity),
                            ),
                    )
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // The fill is drawn only while pressed and only when the press style has a
                        // background colour. It sits above the background image and below the icon
                        // or content.
                        pressStyle
                            ?.takeIf { pressed }
                            ?.backgroundColor
                            ?.let { drawRect(parseHexColor(it)) }
                    },
            )
            val icon = skin?.foregroundIcon
            if (icon != null && iconImage != null) {
                // The two percentages multiply and the result is used as dp. A base of 24 with a
                // scalePercent of 150 gives a 36 dp icon.
                val effectiveIconSize = iconSizePercent * icon.scalePercent / 100f
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clearAndSetSemantics {
                            contentDescription = label
                            role = Role.Button
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Image(
                        bitmap = iconImage,
                        contentDescription = null,
                        modifier = Modifier
                            .size(effectiveIconSize.dp)
                            .offset(icon.offsetXDp.dp, icon.offsetYDp.dp),
                        contentScale = ContentScale.Fit,
                        colorFilter = icon.tint?.let { ColorFilter.tint(parseHexColor(it)) },
                    )
                }
            } else {
                // The caller's content is the fallback when the skin has no icon or its bitmap is
                // missing.
                content()
            }
        }
    }
}
