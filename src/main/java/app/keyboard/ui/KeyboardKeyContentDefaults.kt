package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import app.skin.ScaleType
import app.skin.SkinBackground
import app.skin.SkinKeyStyle
import app.skin.SkinRoleOverride
import app.ui.KeyboardSkin

/**
 * A skinned key's foreground: the skin's image when it gives one, else the role's label (or the key's own word) in the
 * key style's text colour, else the skin's label colour.
 */
@Composable
fun KeyboardKeyContent(
    visuals: KeyVisuals, image: ImageBitmap?, role: SkinRoleOverride?, style: SkinKeyStyle?, skin: KeyboardSkin, textSize: TextUnit,
    label: String = "",
) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (image != null) {
            Image(image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else {
            Text(
                role?.label?.takeIf { it.isNotBlank() } ?: label, color = style?.textColor?.let(::parseHexColor) ?: skin.textColor,
                fontSize = textSize, fontFamily = visuals.fontFamily, textAlign = TextAlign.Center, maxLines = 2,
            )
        }
    }
}

/** A skin surface's background: its image scaled and placed at its focus, at its opacity, under its colour overlay. */
@Composable
fun SkinBackgroundLayer(background: SkinBackground, bitmap: ImageBitmap?, modifier: Modifier) {
    Box(modifier) {
        if (bitmap != null) {
            Image(
                bitmap, contentDescription = null, modifier = Modifier.matchParentSize(),
                alignment = BiasAlignment(background.focusX * 2f - 1f, background.focusY * 2f - 1f),
                contentScale = if (background.scale == ScaleType.FIT) ContentScale.Fit else ContentScale.Crop, alpha = background.opacity,
            )
        }
        Box(Modifier.matchParentSize().background(parseHexColor(background.overlayColor).copy(alpha = background.overlayOpacity)))
    }
}
