/*
 * Draws a keyboard key as a Surface that gets a shadow only when LocalSkinEnabled is true and
 * elevation is positive. The shadow comes from a shadow modifier using the key style's shadowColor
 * and shadowOpacity, or else the theme's keyboardShadow color at fixed alphas.
 * SkinKeySurfaceContent draws the inside from the skin, images and press state, and parseHexColor
 * turns hex strings into opaque Colors.
 */
@file:JvmName("SkinKeyVisuals")

package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ime.util.ImeMath
import app.skin.SkinKeyStyle
import app.skin.SkinKeyVisualOverride

/**
 * Defaults to false, so keys get no shadow unless a provider sets it.
 */
val LocalSkinEnabled = staticCompositionLocalOf { false }

@Composable
@JvmName("SkinKeySurface")
fun SkinKeySurface(
    modifier: Modifier,
    shape: Shape,
    color: Color,
    border: BorderStroke?,
    elevation: Dp,
    colors: SkinKeyStyle?,
    skin: SkinKeyVisualOverride?,
    baseImage: ImageBitmap?,
    skinnedImage: ImageBitmap?,
    pressed: Boolean,
    semanticLabel: String,
    labelAlpha: Float,
    content: @Composable () -> Unit
) {
    val skinEnabled = LocalSkinEnabled.current
    val effectiveElevation = if (skinEnabled) elevation else 0.dp
    val customShadowModifier = if (effectiveElevation > 0.dp) {
        // Without a style shadow color, ambient uses alpha 0.35 and spot 0.55 of the theme shadow
        // color.
        val ambient = colors?.shadowColor?.let { parseHexColor(it).copy(alpha = colors.shadowOpacity) }
            ?: Color(ImeMath.currentColors().colors.keyboardShadow).copy(alpha = 0.35f)
        val spot = colors?.shadowColor?.let { parseHexColor(it).copy(alpha = colors.shadowOpacity) }
            ?: Color(ImeMath.currentColors().colors.keyboardShadow).copy(alpha = 0.55f)
        modifier.shadow(
            elevation = effectiveElevation,
            shape = shape,
            ambientColor = ambient,
            spotColor = spot
        )
    } else {
        modifier
    }

    // Zero shadowElevation keeps the Surface from adding a second shadow on top of the modifier's.
    Surface(
        modifier = customShadowModifier,
        shape = shape,
        color = color,
        shadowElevation = 0.dp,
        border = border
    ) {
        SkinKeySurfaceContent(
            skin = skin,
            backgroundImage = baseImage,
            pressed = pressed,
            pressStyle = colors,
            iconImage = skinnedImage,
            iconSizePercent = labelAlpha,
            label = semanticLabel,
            content = { content() }
        )()
    }
}

fun parseHexColor(value: String): Color {
    // Parses what follows an optional # as base-16, e.g. "#336699" becomes 0xFF336699; non-hex
    // text throws NumberFormatException.
    val raw = value.removePrefix("#")
    // Always fully opaque, whatever alpha the string carries
    return Color(raw.toLong(16) or 0xFF000000)
}
