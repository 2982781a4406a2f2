/*
 * Draws one skinned key in two layers. SkinKeySurface takes the shape, container color, border,
 * style and override, the two bitmaps and the pressed state, and FigmaKeyFace, passed as its
 * content, draws the text, role and icon parts. The label goes to both layers, and a null style or
 * null radiusDp falls back to DefaultKeyCornerRadius.
 */
package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.keyboard.theme.DefaultKeyCornerRadius
import app.skin.AssetKey
import app.skin.AssetKey2
import app.skin.SkinKeyStyle
import app.skin.SkinKeyVisualOverride
import app.skin.SkinRoleOverride

/**
 * Most parameters go straight through to one of the two layers. Only label is shared, and the
 * caller's modifier is appended after fillMaxSize.
 */
@Composable
fun FigmaKeyContent(
    modifier: Modifier,
    pressed: Boolean,
    shape: RoundedCornerShape,
    containerColor: Color,
    border: BorderStroke?,
    style: SkinKeyStyle?,
    visualOverride: SkinKeyVisualOverride?,
    baseBackground: ImageBitmap?,
    foregroundIcon: ImageBitmap?,
    label: String,
    enabled: Boolean,
    textColor: Color,
    showRoleIcon: Boolean,
    roleOverride: SkinRoleOverride?,
    roleIcon: ImageBitmap?,
    roleLabel: String,
    isMain: Boolean,
    keyVisuals: KeyVisuals,
    keyKey: AssetKey?,
    roleKey: AssetKey2?,
    icon: ImageVector?,
    contentDescription: String,
) {
    // fillMaxSize comes before the interaction modifier, so the interaction area covers the whole key.
    // The elevation comes from style.radiusDp when set, else DefaultKeyCornerRadius.
    SkinKeySurface(
        Modifier.fillMaxSize().then(modifier),
        shape,
        containerColor,
        border,
        style?.radiusDp?.dp ?: DefaultKeyCornerRadius,
        style,
        visualOverride,
        baseBackground,
        foregroundIcon,
        pressed,
        label,
        26f,
    ) {
        // This face receives the enablement, text color, role override, role icon and label, the
        // two asset keys, the vector icon and the content description. It does not receive the
        // pressed flag or the surface styling.
        FigmaKeyFace(
            enabled,
            textColor,
            showRoleIcon,
            roleOverride,
            roleIcon,
            label,
            roleLabel,
            isMain,
            keyVisuals,
            keyKey,
            roleKey,
            icon,
            contentDescription,
        )
    }
}
