package app.keyboard.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import app.skin.AssetKey
import app.skin.ResolvedKeyboardSkin
import app.skin.SkinKeyVisualOverride

/**
 * Gives copy() the same internal visibility as the constructor.
 */
@ConsistentCopyVisibility
data class KeyVisuals
internal constructor(
    val bold: Boolean,
    val fontSizePercent: Int,

    val borderEnabled: Boolean,

    val horizontalMargin: Int,

    val verticalMargin: Int,

    val customHorizontalInsetDp: Float?,

    val customVerticalInsetDp: Float?,

    val radiusDp: Int,

    val resolvedSkin: ResolvedKeyboardSkin?,
    val fontFamily: FontFamily?,

    val legacyFallback: CharSetStyler?,
    val fontWeight: Int,
    val italic: Boolean,
    val letterSpacingSp: Float,

    val icons: Map<NavigationIcon, Painter>,
    val candidateIcons: Map<CandidateControlIcon, Painter>,
    val chromeImages: Map<String, ImageBitmap>,
    val keyBackgrounds: Map<AssetKey, ImageBitmap?>,
    val keyForegroundIcons: Map<AssetKey, ImageBitmap?>,
    val actionIcons: Map<AssetKey, ImageBitmap> = emptyMap(),
) {
    /** The keys' outline: rounded by the skin's radius. */
    val keyShape: Shape get() = RoundedCornerShape(radiusDp.dp)

    /** The key label size: 18sp scaled by the skin's font size percent. */
    val fontSizeSp: Float get() = 18f * fontSizePercent / 100f

    val boldLabels: Boolean get() = bold

    /** A key's own look in the skin (its background image and foreground icon), by the key's id, or null. */
    fun visualOverride(id: AssetKey?): SkinKeyVisualOverride? = id?.let { resolvedSkin?.document?.keyVisualOverrides?.get(it.id) }

    /** Scales [normal] by the skin's per-key font size percent, or returns [small] if none is set. */
    fun scaleForKey(
        id: AssetKey?,
        normal: TextUnit,
        small: TextUnit,
    ): TextUnit {
        // A missing skin, missing document, null id or missing entry returns small unscaled.
        val percent = resolvedSkin?.document?.keyFontSizePercents?.get(id?.id) ?: return small
        val scale = percent / 100f
        // For example, 80 percent applied to 20.sp gives 16.sp.
        return normal * scale
    }
}
