/*
 * Draws a key face in one of two ways. With a skin icon role, it draws the skin bitmap through
 * SkinRoleIconContent, builds the label inside it and returns early. Otherwise a centered column
 * shows a blank placeholder for the space key, a vector icon, or an optional small hint above the
 * main label. A disabled key draws its icon and label in the key color at 35% alpha.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.skin.AssetKey
import app.skin.AssetKey2
import app.skin.ElementKind
import app.skin.SkinRoleOverride
import app.ui.TextStyles
import app.ui.parseColor
import androidx.compose.runtime.currentComposer

@Composable
internal fun FigmaKeyFace(
    enabled: Boolean,
    keyColor: Color,
    hasSkinIconRole: Boolean,
    keyIconRole: SkinRoleOverride?,
    keyIconBitmap: ImageBitmap?,
    keyIconContentDescription: String,
    label: String,
    isWide: Boolean,
    keyStyle: KeyVisuals,
    type: AssetKey?,
    keyKind: AssetKey2?,
    icon: ImageVector?,
    text: String
) {
    // Example: a key color with alpha 1.0 becomes alpha 0.35 when the key is disabled, while the
    // hue stays the same.
    val color = if (enabled) keyColor else keyColor.copy(alpha = 0.35f)

    // This branch needs both keyIconRole and keyIconBitmap to be non-null, or requireNotNull
    // throws.
    if (hasSkinIconRole) {
        val skinRole = requireNotNull(keyIconRole)
        val role = requireNotNull(keyIconBitmap)
        // The label shows beside the icon only in ICON_LABEL mode, and the tint applies only when
        // iconTint is set.
        SkinRoleIconContent(
            override = skinRole,
            icon = role,
            semanticLabel = keyIconContentDescription,
            iconSize = 26f,
            showLabel = skinRole.mode == ElementKind.ICON_LABEL,
            modifier = Modifier.fillMaxSize(),
            colorFilter = skinRole.iconTint?.let { ColorFilter.tint(parseColor(it)) },
            labelContent = {
                FigmaKeyComposable(label, color.value.toLong(), isWide, keyStyle, type).invoke(currentComposer, 0)
            }
        )
        // Returning here keeps the column below from drawing a second face over the skin icon.
        return
    }

    // Determine what to render
    val isSpace = keyKind == AssetKey2.SPACE && keyIconRole?.mode != ElementKind.LABEL

    // The space key gets the placeholder unless its role mode is LABEL. A null keyIconRole still
    // counts as space, because its mode compares as null, which is not LABEL.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The order sets the priority: space comes first, then a vector icon, then the hint text.
        when {
            isSpace -> KeyPlaceholder()
            icon != null -> {
                Icon(
                    icon,
                    contentDescription = keyIconContentDescription,
                    modifier = Modifier.size(26.dp),
                    tint = color
                )
            }
            else -> {
                // Small hint text shown above the label
                if (text.isNotEmpty()) {
                    // The base hint size starts at 12 sp and is scaled for the key type by the
                    // font-scale hint factor.
                    val fs = LocalFontScale.current
                    val base = keyStyle.scaleForKey(type, 12.sp, fs.hintTextSize)
                    // Scaled hint size is passed through minTextUnit with the hint limit
                    // (fs.emphasizedKeyTextSize) before use.
                    val hintFontSize = minTextUnit(base, fs.emphasizedKeyTextSize)
                    val hint = FontFileParser.createStyledText(keyStyle.legacyFallback, text)
                    // The line height comes from the hint font size with a factor of 1.2 and the
                    // current density.
                    val hintLineHeight = TextStyles.lineHeightFor(hintFontSize, 1.2f, LocalDensity.current)
                    Text(
                        text = hint,
                        color = keyColor,
                        fontSize = hintFontSize,
                        fontFamily = keyStyle.fontFamily,
                        lineHeight = hintLineHeight,
                        maxLines = 1
                    )
                    // This 2 dp gap separates the hint from the main label below it.
                    Spacer(modifier = Modifier.height(2.dp))
                }
            }
        }
        // The main label is drawn for every key that is neither space nor a vector icon, so an
        // empty hint leaves only the label.
        if (!isSpace && icon == null) {
            FigmaKeyLabel(label, color, isWide, keyStyle, type)
        }
    }
}
