/*
 * Draws the inside of a key as a centered box inset from the key edges, holding either a skin icon
 * with a label or a one-line styled text label. Each inset is the custom inset when one is set,
 * otherwise one fifth of the matching margin, and 8 dp is added in both cases.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.skin.ElementKind
import app.skin.SkinRoleOverride

@Composable
private fun BoxScope.KeyButtonContent(
    keyStyle: KeyVisuals,
    hasSkinIconRole: Boolean,
    keyIconRole: SkinRoleOverride?,
    keyIconBitmap: ImageBitmap?,
    keyIconContentDescription: String,
    label: String,
    contentColor: Color,
    labelStyle: TextStyle
) {
    // Example of the inset: with no custom inset and a horizontalMargin of 10, the horizontal
    // padding is 10 / 5 + 8 = 10 dp; with a customHorizontalInsetDp of 4, it is 4 + 8 = 12 dp.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                horizontal = ((keyStyle.customHorizontalInsetDp ?: (keyStyle.horizontalMargin / 5f)) + 8f).dp,
                vertical = ((keyStyle.customVerticalInsetDp ?: (keyStyle.verticalMargin / 5f)) + 8f).dp
            ),
        contentAlignment = Alignment.Center
    ) {
        // When hasSkinIconRole is true, both keyIconRole and keyIconBitmap must be non-null, or
        // requireNotNull throws IllegalArgumentException.
        if (hasSkinIconRole) {
            val skinRole = requireNotNull(keyIconRole)
            val role = requireNotNull(keyIconBitmap)
            // The icon goes left of the label only in ICON_LABEL mode, and it is tinted only when
            // the role has an iconTint.
            SkinRoleIconContent(
                role = skinRole,
                image = role,
                contentDescription = keyIconContentDescription,
                fallbackSize = 26f,
                iconLeft = skinRole.mode == ElementKind.ICON_LABEL,
                colorFilter = skinRole.iconTint?.let { ColorFilter.tint(parseColor(it)) },
                content = {
                    KeyLabelContent(keyStyle, label, contentColor, labelStyle)
                }
            )
        } else {
            // Without a skin icon, the label is built from legacyFallback and clipped to a single
            // centered line.
            Text(
                text = createStyledText(keyStyle.legacyFallback, label),
                color = contentColor,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = labelStyle
            )
        }
    }
}
