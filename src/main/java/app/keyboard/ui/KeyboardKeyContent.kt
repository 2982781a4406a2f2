/*
 * Draws one keyboard key in Compose: its shape, colors, border, padding, label text and an
 * optional role icon. The key composable resolves these values in order: a matching skin asset
 * first, then the skin's default colors by role. It then passes one shared content lambda either
 * to LongPressSelectionKey or to a Box with its own press handling. The label composable builds
 * styled, auto-sized text, and the role icon composable places a clamped icon next to an optional
 * label. The String extension at the end turns hex skin colors into opaque Colors.
 */
@file:JvmName("KeyboardKeyContent")

package app.keyboard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.valmetia.newime.feature.keyboard.KeyboardKeyTextAutoSize
import app.skin.AssetKey
import app.skin.AssetKey2
import app.ui2.ButtonEmphasis
import app.skin.ElementKind
import app.skin.KeyAlignment
import app.ui.KeyboardSkin
import app.skin.AssetKind
import app.skin.RoleIconLayout
import app.skin.SkinRoleOverride
import app.ui.Dimens
import app.ime.util.ImeMath
import kotlin.math.min

/**
 * Selected keys take accent colors, main keys take function colors, and other keys take base
 * colors, unless a skin asset supplies its own. onReleaseMode turns off role overrides and
 * foreground icons. longPressEnabled defaults to false for main keys.
 */
@Composable
fun FigmaKey(
    label: String,
    width: Dp,
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    contentDescription: String = "",
    onReleaseMode: Boolean = false,
    keyboardHeight: Dp = LocalFontScale.current.keyHeight,
    isMain: Boolean = false,
    longPressEnabled: Boolean = !isMain,
    enabled: Boolean = true,
    accessibilityLabel: String? = null,
    translation: LongPressSelectionSpec? = null,
    layoutAnimator: PointerCoordinator? = null,
    longPressDelay: Long = 400L,
    doubleTapDelay: Long = 400L,
    onLongPressSelect: (String) -> Unit = remember { { _: String -> } },
    repeatEnabled: Boolean = false,
    onLongPress: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    gestureModifier: Modifier? = null,
    hapticType: ButtonEmphasis? = null,
    isPress: Boolean = false,
    isSelect: Boolean = false,
    mainSkinTarget: AssetKind = AssetKind.Base,
    assetKey: AssetKey? = null,
    roleKey: AssetKey2? = null,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    val resolvedSkin = visuals.resolvedSkin
    // A role override is looked up by the role key's id in the resolved skin document, and only
    // when a role key is given and onReleaseMode is false.
    val roleOverride = roleKey?.takeIf { !onReleaseMode }?.let { engineKey ->
        resolvedSkin?.document?.roleOverrides?.get(engineKey.id)
    }
    // isSelect is checked first, so a key that is both selected and main is styled with the Accent
    // target rather than Function.
    val skinTarget = when {
        isSelect -> AssetKind.Accent
        isMain -> AssetKind.Function
        else -> mainSkinTarget
    }
    val assetStyle = resolvedSkin?.findAsset(assetKey, roleKey, skinTarget)
    // The asset's corner radius wins over the visuals radius whenever an asset matched.
    val shape = RoundedCornerShape((assetStyle?.radiusDp ?: visuals.radiusDp.toFloat()).dp)
    // An asset background replaces its alpha with the asset's backgroundOpacity. Without an asset
    // colour, the skin colour is chosen with the same select-over-main priority as skinTarget.
    val containerColor = assetStyle?.backgroundColor?.let { it.toColor().copy(alpha = assetStyle.backgroundOpacity) }
        ?: if (isSelect) {
            skin.accentBackground
        } else if (isMain) {
            skin.functionBackground
        } else {
            skin.baseBackground
        }
    // The text-color fallback has no function branch, so an unselected main key uses baseText like
    // any other key.
    val textColor = assetStyle?.textColor?.toColor() ?: if (isSelect) {
        skin.accentText
    } else {
        skin.baseText
    }
    // A blank or missing override label falls back to the key's own label.
    val roleLabel = roleOverride?.label?.takeIf { it.isNotBlank() } ?: label
    // The role key's id is mapped to an AssetKey and then looked up in actionIcons. An unknown id
    // or a missing icon gives null.
    val roleIcon = if (roleKey == null) null else AssetKey.find(roleKey.id)?.let(visuals.actionIcons::get)
    // When there is no override, the mode is null and not in the list, so no role icon is shown.
    val showRoleIcon = roleOverride?.mode in listOf(ElementKind.ICON, ElementKind.ICON_LABEL) && roleIcon != null
    val keyVisualOverride = assetKey?.let { engineKey ->
        resolvedSkin?.document?.keyVisualOverrides?.get(engineKey.id)
    }
    val baseBackground = assetKey?.let { engineKey ->
        visuals.keyBackgrounds[engineKey]
    }
    val foregroundIcon = assetKey?.takeUnless { onReleaseMode }?.let { engineKey ->
        visuals.keyForegroundIcons[engineKey]
    }
    // A skin asset's border width wins even when it is 0, so a matching asset turns the border off
    // even if visuals.borderEnabled is set. The plain border is a hairline (an 8dp one covered a
    // narrow key's body).
    val borderWidth = when {
        assetStyle != null -> assetStyle.borderWidthDp
        visuals.borderEnabled -> Dimens.dividerThickness
        else -> 0f
    }
    // A zero or negative width gives no stroke, so the content gets a null border.
    val stroke = if (borderWidth > 0f) {
        BorderStroke(
            borderWidth.dp,
            assetStyle?.borderColor?.toColor()
                ?: skin.keyBorderColor.copy(alpha = .55f)
        )
    } else {
        null
    }
    // An explicit custom inset wins. Otherwise the margin is divided by 25, so a margin of 100
    // gives 4dp.
    val base = modifier
        .width(width)
        .height(keyboardHeight)
        .padding(
            horizontal = (visuals.customHorizontalInsetDp ?: (visuals.horizontalMargin / 25f)).dp,
            vertical = (visuals.customVerticalInsetDp ?: (visuals.verticalMargin / 25f)).dp
        )
    // The same content lambda serves both branches, so a key looks the same whether or not
    // long-press selection is active. Only the modifier and the pressed flag differ.
    val keyContent: @Composable (Modifier, Boolean) -> Unit = { contentModifier, pressed ->
        FigmaKeyContent(
            shape = shape,
            containerColor = containerColor,
            border = stroke,
            style = assetStyle,
            visualOverride = keyVisualOverride,
            baseBackground = baseBackground,
            foregroundIcon = foregroundIcon,
            label = label,
            enabled = enabled,
            textColor = textColor,
            showRoleIcon = showRoleIcon,
            roleOverride = roleOverride,
            roleIcon = roleIcon,
            roleLabel = roleLabel,
            isMain = isMain,
            keyVisuals = visuals,
            keyKey = assetKey,
            roleKey = roleKey,
            icon = icon,
            contentDescription = contentDescription,
            modifier = contentModifier,
            pressed = pressed,
        )
    }
    // Both requireNotNull calls below cannot fail, because this flag already requires translation
    // and layoutAnimator to be non-null.
    val useLongPressSelection = enabled && translation != null && layoutAnimator != null
    if (useLongPressSelection) {
        // This path passes label, not accessibilityLabel, as the accessibility label.
        // doubleTapDelay is passed as touchTime, and repeatEnabled, onLongPress, hapticType and
        // isPress are not used here.
        LongPressSelectionKey(
            options = requireNotNull(translation),
            pointer = requireNotNull(layoutAnimator),
            accessibilityLabel = label,
            touchTime = doubleTapDelay,
            longPressTimeout = longPressDelay,
            skin = skin,
            modifier = base,
            onClick = onClick,
            // The chosen option's value (its label where it has none) is what the key types.
            onSelected = { index -> translation.options[index].let { onLongPressSelect(it.value ?: it.label) } },
            content = keyContent,
        )
    } else {
        Box(modifier = base, contentAlignment = Alignment.TopStart) {
            // A caller-supplied gesture modifier replaces the default press handling and its pressed state.
            val interactionSource = if (gestureModifier == null) {
                remember { MutableInteractionSource() }
            } else {
                null
            }
            val pressedState = interactionSource?.collectIsPressedAsState()
            // With a gesture modifier there is no interaction source, so pressed stays false.
            val pressed = pressedState != null && pressedState.value
            // Semantics are added only when an explicit accessibility label is given.
            val semanticsModifier = if (accessibilityLabel == null) {
                Modifier
            } else {
                Modifier.semantics {
                    this.contentDescription = accessibilityLabel
                }
            }
            // With longPressEnabled false, onLongClick is null even if onLongPress is set. With
            // the defaults, main keys therefore get no long-click action.
            val pressModifier = gestureModifier ?: Modifier.keyboardPressClickable(
                enabled = enabled,
                repeatOnLongPress = repeatEnabled,
                onLongClick = onLongPress?.takeIf { longPressEnabled },
                interactionSource = interactionSource,
                emphasis = hapticType,
                onClick = onClick,
            )
            // Semantics come before the press modifier in the chain. isPress forces the pressed
            // look whatever the tracked state is.
            keyContent(
                semanticsModifier.then(pressModifier),
                isPress || (pressed && gestureModifier == null)
            )
        }
    }
}

/**
 * Builds the label text: a font size from the visuals and the font-scale metrics, toggle labels
 * with a smaller second half, wrapping rules by key kind, and auto-size between a minimum and that
 * font size.
 */
@Composable
@JvmName("FigmaKeyLabel")
fun FigmaKeyLabel(
    label: String,
    color: Color,
    isFunctionKey: Boolean,
    visuals: KeyVisuals,
    assetKey: AssetKey?,
) {
    val metrics = LocalFontScale.current
    val baseSize = baseTextSize(isFunctionKey, 100, LocalDensity.current)
    val defaultSize = if (isFunctionKey) metrics.functionTextSize else metrics.keyTextSize
    // The scaled size for this asset key is combined with the maximum for its kind: function keys
    // use the function maximum, all other keys the key maximum.
    val fontSize = minTextUnit(
        visuals.scaleForKey(assetKey, baseSize, defaultSize),
        if (isFunctionKey) metrics.maximumFunctionTextSize else metrics.maximumKeyTextSize
    )
    val isToggleLabel = label in listOf("中/英", "英/中", "半/全")
    val annotatedString = buildAnnotatedString {
        if (isToggleLabel) {
            // Toggle labels show the part after the slash in a smaller size.
            val slashIndex = label.indexOf("/")
            // For "中/英" the slash is at index 1, so "中" is appended here and "/英" is appended
            // below at 0.7em.
            append(
                if (slashIndex != -1) {
                    label.substring(0, slashIndex)
                } else {
                    label
                }
            )
            withStyle(style = SpanStyle(fontSize = 0.7.em)) {
                // With no slash, substringAfterLast returns the whole label. The three toggle
                // labels listed above all contain one.
                append("/" + label.substringAfterLast("/", label))
            }
        } else {
            append(label)
        }
        // The legacy fallback styling is applied after all text has been appended, so it can style
        // any part of the label.
        visuals.legacyFallback?.applyStyle(this, label)
    }
    // Toggle labels and all-digit function labels stay on one line. Otherwise function keys, and
    // any label longer than one character, may wrap. For example "ab" wraps, "a" does not, and a
    // function key "123" does not.
    val multiLine = if (!isToggleLabel) {
        if (isFunctionKey && label.isNotEmpty() && label.all { char -> char.isDigit() }) {
            false
        } else {
            isFunctionKey || label.length > 1
        }
    } else {
        false
    }
    // A function key's minimum is 8sp or its font size if smaller. For example 14sp gives a
    // minimum of 8sp, while 6sp gives 6sp.
    val sizeLimit = if (isFunctionKey) min(8f, fontSize.value).sp else metrics.hintTextSize
    val minFontSize = min(fontSize.value, sizeLimit.value).sp
    val autoSize = remember(minFontSize, fontSize) {
        // When the minimum equals the font size there is nothing to shrink, so autoSize is null
        // and the text keeps a fixed size. It is remembered per pair of sizes.
        if (minFontSize == fontSize) null else KeyboardKeyTextAutoSize(minFontSize, fontSize)
    }
    val textStyle = TextStyle(
        color = color,
        fontSize = fontSize,
        fontWeight = FontWeight(visuals.fontWeight.coerceIn(100, 900)),
        fontStyle = if (visuals.italic) FontStyle.Italic else FontStyle.Normal,
        fontFamily = visuals.fontFamily,
        letterSpacing = visuals.letterSpacingSp.sp,
        textAlign = TextAlign.Center,
        lineHeight = 1.2.em,
        platformStyle = PlatformTextStyle(includeFontPadding = false)
    )
    BasicText(
        text = annotatedString,
        style = textStyle,
        overflow = TextOverflow.Ellipsis,
        softWrap = multiLine,
        maxLines = if (multiLine) 2 else 1,
        autoSize = autoSize
    )
}

/**
 * Lays out a skin role icon alone or beside its label. Scale, offsets and gap come from the
 * override and are clamped to fixed ranges.
 */
@Composable
fun SkinRoleIconContent(
    override: SkinRoleOverride,
    icon: ImageBitmap,
    semanticLabel: String,
    iconSize: Float,
    showLabel: Boolean,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
    colorFilter: ColorFilter?,
    labelContent: @Composable () -> Unit,
) {
    // Placement defaults to TOP. The icon-label gap is held between 0 and 12dp.
    val placement = override.iconPlacement ?: KeyAlignment.TOP
    val gap = override.iconLabelGapDp.coerceIn(0f, 12f)
    // The size is the clamped percent times iconSize. For example iconSize 24 with 200% clamps to
    // 160%, giving 38.4dp. Offsets are held within ±16dp.
    val iconLayout = RoleIconLayout(
        override.iconScalePercent.coerceIn(50, 160) * iconSize / 100f,
        override.iconOffsetXDp.coerceIn(-16f, 16f),
        override.iconOffsetYDp.coerceIn(-16f, 16f),
        placement,
        gap
    )
    // clearAndSetSemantics drops the children's semantics, so the icon and the label are announced
    // only as semanticLabel. That is why the Image has a null description.
    val containerModifier = modifier.clearAndSetSemantics { this.contentDescription = semanticLabel }
    val iconContent: @Composable () -> Unit = {
        Image(
            bitmap = icon,
            contentDescription = null,
            modifier = iconModifier
                .offset(iconLayout.offsetX.dp, iconLayout.offsetY.dp)
                .size(iconLayout.size.dp),
            colorFilter = colorFilter
        )
    }
    // Without a label, the icon is centred alone and labelContent is never composed.
    if (!showLabel) {
        Box(
            modifier = containerModifier,
            contentAlignment = Alignment.Center
        ) { iconContent() }
        return
    }
    // The placement sets the axis and the order: START and END use a Row with the icon first or
    // last, and TOP and BOTTOM do the same in a Column.
    when (placement) {
        KeyAlignment.START -> {
            Row(
                modifier = containerModifier,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                iconContent()
                Spacer(modifier = Modifier.width(gap.dp))
                labelContent()
            }
        }

        KeyAlignment.END -> {
            Row(
                modifier = containerModifier,
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                labelContent()
                Spacer(modifier = Modifier.width(gap.dp))
                iconContent()
            }
        }

        KeyAlignment.TOP -> {
            Column(
                modifier = containerModifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                iconContent()
                Spacer(modifier = Modifier.height(gap.dp))
                labelContent()
            }
        }

        KeyAlignment.BOTTOM -> {
            Column(
                modifier = containerModifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                labelContent()
                Spacer(modifier = Modifier.height(gap.dp))
                iconContent()
            }
        }
    }
}

// Parses an RGB hex string, with or without a leading '#', as an opaque color.
fun String.toColor(): Color {
    val hex = removePrefix("#")
    // The OR sets the alpha byte to FF, so "#FF8800" becomes 0xFFFF8800. An empty or non-hex
    // string makes toLong throw NumberFormatException.
    return Color(0xFF000000L or hex.toLong(16))
}
