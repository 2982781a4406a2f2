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
import app.skin.KeyPaddingStyle
import app.skin.KeyShapeStyle
import app.skin.SkinKeyStyle
import app.skin.SkinKeyVisualOverride
import app.skin.SkinRoleOverride

@Composable
fun FigmaKeyContent(
    interactionModifier: Modifier,
    pressed: Boolean,
    shape: RoundedCornerShape,
    containerColor: Color,
    border: BorderStroke,
    keyData: SkinKeyStyle?,
    keyState: SkinKeyVisualOverride?,
    normalImage: ImageBitmap?,
    pressedImage: ImageBitmap?,
    label: String?,
    enabled: Boolean,
    textColor: Color,
    primaryText: Boolean,
    labelStyle: SkinRoleOverride?,
    overlayImage: ImageBitmap?,
    contentDescription: String?,
    highlighted: Boolean,
    keyVisuals: KeyVisuals,
    keyShape: KeyShapeStyle?,
    keyPadding: KeyPaddingStyle?,
    icon: ImageVector?,
    iconDescription: String?,
) {
    // fillMaxSize comes before interactionModifier, so the interaction area covers the whole key.
    // The corner radius comes from keyData.radiusDp when set, else DefaultKeyCornerRadius.
    SkinKeySurface(
        Modifier.fillMaxSize().then(interactionModifier),
        shape,
        containerColor,
        border,
        keyData?.radiusDp?.dp ?: DefaultKeyCornerRadius,
        keyData,
        keyState,
        normalImage,
        pressedImage,
        pressed,
        label,
        26.dp,
    ) {
        // The key face draws inside the surface, above its background, using the same label and
        // visuals.
        FigmaKeyFace(
            enabled,
            textColor,
            primaryText,
            labelStyle,
            overlayImage,
            label,
            contentDescription,
            highlighted,
            keyVisuals,
            keyShape,
            keyPadding,
            icon,
            iconDescription,
        )
    }
}
