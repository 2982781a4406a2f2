// The rest of the first commit's KeyboardTextPanels.kt (prefix symbols, key button, choice chip): it waits for SkinAssetKind,
// KeyVisuals' skin asset lookup, KeyButtonContent and KeyboardPrefixSymbolGroup's Kotlin form.
package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.config2.PhraseGroupConfig
import app.skin.SkinAssetKind
import app.ui.KeyboardSkin
import app.ui.scaledLineHeight
import app.ui2.ButtonEmphasis
import app.ui2.appCopy
import app.ui2.illustratedEmptyState
import com.ggdfwl.imezmsrf.R
import kotlin.math.roundToInt

/**
 * These are the built-in prefix symbol groups, used by findPrefixSymbols when none are configured.
 * Groups are looked up by name.
 */
internal val symbolGroups = listOf(
    KeyboardPrefixSymbolGroup(
        name = "拼音侧边",
        items = listOf("，", "。", "？", "！", "……", "：", "；", ".").map(::KeyboardPrefixSymbolItem),
    ),
    KeyboardPrefixSymbolGroup(
        name = "数字侧边",
        items = listOf("%", "/", "-", "+", "*", "#", "@").map(::KeyboardPrefixSymbolItem),
    ),
)

/**
 * Because any configured group list replaces all the built-in groups, a configured list that lacks
 * "拼音侧边" gives nothing for that name rather than the built-in symbols.
 */
internal fun findPrefixSymbols(
    name: String?,
    prefixSymbolGroups: List<KeyboardPrefixSymbolGroup>,
    isEditing: Boolean,
): List<KeyboardPrefixSymbolItem> {
    // Prefix symbols are offered only while editing.
    if (!isEditing) return emptyList()
    // With no configured groups, the built-in symbolGroups are used. A name that matches no group
    // gives an empty list.
    val groups = prefixSymbolGroups.takeIf { it.isNotEmpty() } ?: symbolGroups
    // Names are compared with ==, so matching is exact. When two groups share a name, only the
    // first one's items are returned, and a null name matches none of the built-in groups.
    return groups.firstOrNull { it.name == name }?.items.orEmpty()
}

/**
 * Draws one skinned key. The skin asset's values come first for label color, text style and
 * background, with KeyboardSkin and KeyVisuals as the fallback. These go to SkinKeySurface, whose
 * foreground is KeyButtonContent showing label as both action and label. Taps reach onClick
 * through keyboardPressClickable.
 */
@Composable
internal fun KeyButton(
    label: String,
    modifier: Modifier = Modifier,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    enabled: Boolean = true,
    assetKind: SkinAssetKind = SkinAssetKind.BASE,
    onClick: () -> Unit,
) {
    // With no skin or no matching asset, every visual below falls back to the KeyboardSkin and
    // KeyVisuals values.
    val asset = visuals.skin?.findAsset(assetKind = assetKind)
    // Remembered so the same source survives recomposition. The clickable modifier and
    // collectIsPressedAsState must share this one instance, or pressed would never reflect touches
    // on this key.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // copy(alpha = 0.35f) replaces the alpha rather than scaling it. A disabled key therefore
    // shows its label at 0.35 alpha whether the source color was opaque or already translucent.
    val labelColor =
        (asset?.textColor?.let { parseColor(it) } ?: skin.keyTextColor).let { if (enabled) it else it.copy(alpha = 0.35f) }
    val density = LocalDensity.current
    // keepActionNormal is false to match isActionKey = false below, and fontSizePercent scales the
    // base size.
    val fontSize = baseTextSize(keepActionNormal = false, fontSizeScale = visuals.fontSizePercent, density = density)
    // The weight is clamped to 100..900, so a configured 50 becomes 100 and 1000 becomes 900. Line
    // height is 1.2 times the font size.
    val buttonTextStyle =
        MaterialTheme.typography.titleMedium.copy(
            fontSize = fontSize,
            fontWeight = FontWeight(visuals.fontWeight.coerceIn(100, 900)),
            fontStyle = if (visuals.italic) FontStyle.Italic else FontStyle.Normal,
            fontFamily = visuals.fontFamily,
            letterSpacing = visuals.letterSpacingSp.sp,
            lineHeight = scaledLineHeight(fontSize, 1.2f),
        )
    // An asset background uses its own opacity. Otherwise keys without a border get a faint 18%
    // alpha background.
    val keyBackgroundColor =
        asset?.backgroundColor?.let { parseColor(it).copy(alpha = asset.backgroundOpacity) }
            ?: if (visuals.borderEnabled) skin.keyBackgroundColor else skin.keyBackgroundColor.copy(alpha = 0.18f)
    // The asset's radius overrides visuals.radiusDp. A border appears only when an asset exists
    // and its borderWidthDp is above 0, so with no asset there is no border even if
    // visuals.borderEnabled is true, since that flag only picks the background alpha. Shadow is 0
    // dp without an asset.
    SkinKeySurface(
        modifier =
            modifier.keyboardPressClickable(
                interactionSource = interactionSource,
                onClick = onClick,
                enabled = enabled,
            ),
        shape = RoundedCornerShape((asset?.radiusDp ?: visuals.radiusDp).dp),
        backgroundColor = keyBackgroundColor,
        border =
            asset?.let { keyAsset ->
                keyAsset.borderWidthDp
                    .takeIf { it > 0f }
                    ?.let { BorderStroke(it.dp, parseColor(keyAsset.borderColor)) }
            },
        shadowElevation = (asset?.shadowElevationDp ?: 0f).dp,
        skin = asset,
        null,
        null,
        null,
        pressed = pressed,
        description = label,
        foregroundScale = 26f,
        foreground = {
            KeyButtonContent(
                visuals = visuals,
                isActionKey = false,
                actionDisplay = null,
                actionLabel = null,
                action = label,
                label = label,
                labelColor = labelColor,
                textStyle = buttonTextStyle,
            )
        },
    )
}

/**
 * Draws a rounded chip around caller content. A selected chip gets the accent at 14% alpha with an
 * accent border; otherwise it has a white fill and a divider-colored border. Disabling fades the
 * whole chip, content included, to 0.35 alpha and also passes enabled to the click handler.
 */
@Composable
internal fun KeyboardChoiceChip(
    selected: Boolean,
    enabled: Boolean = true,
    emphasis: ButtonEmphasis? = null,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val colors = ImeMath.currentColors()
    // Order matters here. clip precedes background so the fill is rounded, and the clickable sits
    // before padding, so the 12 by 7 dp padding is part of the touch target.
    Row(
        modifier =
            Modifier
                .alpha(if (enabled) 1f else 0.35f)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (selected) Color(colors.palette.accent).copy(alpha = 0.14f) else Color.White,
                ).border(
                    androidx.compose.foundation.BorderStroke(
                        1.dp,
                        if (selected) Color(colors.palette.accent) else Color(colors.palette.divider),
                    ),
                    RoundedCornerShape(16.dp),
                ).keyboardPressClickable(emphasis = emphasis, onClick = onClick, enabled = enabled)
                .padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Row's arrangement and alignment lay the content's children out from the start edge
        // and center them vertically.
        content()
    }
}
