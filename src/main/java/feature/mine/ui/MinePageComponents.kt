/*
 * Builds the reusable cards, buttons, tabs and text inputs for the mine page on top of Compose
 * foundation and Material 3. Every pressable element here routes its clicks through
 * minePressClickable, which owns a per-element interaction source, shrinks the pressed content to
 * 98% and hands the click to rememberInteractionHapticClick. The text inputs also keep their own
 * interaction sources, and they read focus from them to pick a border colour. Most colours come
 * from ImeMath.currentColors() at composition time. A few values are fixed, such as the black
 * cursor and the black border shown on focus.
 */
package feature.mine.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui2.ButtonEmphasis
import androidx.compose.material3.MaterialTheme
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticClick
import app.ui.AppTextSize
import app.ui.TextStyles.lineHeightFor

/**
 * Full-width surface card with 12dp corners and no elevation; the caller's content is laid out in
 * the card's column scope.
 */
@Composable
internal fun FidelityFaqCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        content()
    }
}

/**
 * Same shape, colour and zero elevation as FidelityFaqCard, used for message content.
 */
@Composable
internal fun FidelityMessageCard(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        content()
    }
}

/**
 * Pill-shaped outlined button: the corner radius is half of minHeight, so the default 48dp gives
 * 24dp corners and round ends. The text colour and the 1dp border both come from color.
 */
@Composable
internal fun FidelityOutlineButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = 48.dp,
    horizontalPadding: Dp = 20.dp,
    color: Color = Color.Black,
    style: ButtonEmphasis = ButtonEmphasis.MEDIUM,
    content: @Composable RowScope.() -> Unit
) {
    // The border comes before minePressClickable in the chain, so it stays full size while the
    // padded content inside the graphics layer scales to 98% on press. The 48dp minimum width
    // keeps a short label tappable.
    Row(
        modifier = modifier
            .heightIn(min = minHeight)
            .widthIn(min = 48.dp)
            .border(BorderStroke(1.dp, color), RoundedCornerShape(minHeight / 2))
            .minePressClickable(style, enabled, Role.Button, onClick)
            .padding(horizontal = horizontalPadding, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Any Text inside inherits the button colour and the button text size without setting them
        // itself.
        ProvideTextStyle(
            LocalTextStyle.current.copy(
                color = color,
                fontSize = AppTextSize.Button,
                lineHeight = lineHeightFor(AppTextSize.Button)
            )
        ) {
            content()
        }
    }
}

/**
 * Filled button that always stretches to the full available width, because fillMaxWidth is added
 * after the caller's modifier. minHeight has no default, so every call site must choose the
 * height.
 */
@Composable
internal fun FidelityPrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp,
    cornerRadius: Dp = ImeMath.currentColors().styles.controlRadiusDp.dp,
    background: Color = MaterialTheme.colorScheme.primary,
    disabledBackground: Color = Color(ImeMath.currentColors().colors.disabledBackground),
    style: ButtonEmphasis = ButtonEmphasis.STRONG,
    content: @Composable RowScope.() -> Unit
) {
    // The background is painted before the press layer, so only the content shrinks when pressed.
    // When disabled it shows disabledBackground and minePressClickable receives enabled = false.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .background(if (enabled) background else disabledBackground, RoundedCornerShape(cornerRadius))
            .minePressClickable(style, enabled, Role.Button, onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Content text uses the onAccent colour whether enabled or not; only the background
        // reflects the disabled state.
        ProvideTextStyle(
            LocalTextStyle.current.copy(
                color = Color(ImeMath.currentColors().colors.onAccent),
                fontSize = AppTextSize.Button,
                lineHeight = lineHeightFor(AppTextSize.Button)
            )
        ) {
            content()
        }
    }
}

/**
 * Tab label over a 2dp indicator bar. It is a RowScope extension so callers can pass weight from
 * the surrounding Row through modifier, which has no default.
 */
@Composable
internal fun RowScope.FidelityTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    Column(
        modifier = modifier
            .heightIn(min = 48.dp)
            .minePressClickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Unselected labels are drawn at 60% alpha of onSurface, selected ones at full alpha.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = if (selected) 1f else 0.6f),
            fontSize = AppTextSize.Body,
            fontWeight = FontWeight.Medium,
            lineHeight = lineHeightFor(AppTextSize.Body)
        )
        // The bar is 19dp wide and accent-coloured when selected. When unselected it is 28dp wide
        // but transparent, so it still reserves the 2dp row and the label does not jump between
        // states.
        Box(
            modifier = Modifier
                .width(if (selected) 19.dp else 28.dp)
                .height(2.dp)
                .background(
                    if (selected) Color(ImeMath.currentColors().colors.accent) else Color.Transparent,
                    RoundedCornerShape(2.dp)
                )
        )
    }
}

/**
 * Multi-line feedback box at least 230dp tall, with a character counter pinned to its bottom-right
 * corner. The counter text is supplied by the caller; nothing here limits the length of value.
 */
@Composable
internal fun FidelityTextArea(
    value: String,
    onValueChange: (String) -> Unit,
    counterText: String
) {
    // This source is passed to the BasicTextField below, so its focus events drive the border of
    // the surrounding Column.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // SpaceBetween pushes the counter to the bottom whenever the box is taller than the field. The
    // 1dp border is black only while focused and transparent otherwise.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 230.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp))
            .border(
                BorderStroke(1.dp, if (focused) Color.Black else Color.Transparent),
                RoundedCornerShape(8.dp)
            ),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Seven lines at a 24sp line height reserve about 168sp of text before the box grows.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 7.dp),
            textStyle = TextStyle(
                color = Color(ImeMath.currentColors().colors.textPrimary),
                fontSize = 16.sp,
                lineHeight = 24.sp
            ),
            minLines = 7,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(Color.Black),
            decorationBox = { innerTextField ->
                Box {
                    // The placeholder is shown only while value is empty. It is placed first in
                    // the Box, so innerTextField, which holds the cursor, draws on top of it.
                    if (value.isEmpty()) {
                        Text(text = "\u8bf4\u8bf4\u60a8\u7684\u5efa\u8bae\u6216\u95ee\u9898\uff0c\u4ee5\u4fbf\u6211\u4eec\u63d0\u4f9b\u66f4\u597d\u7684\u670d\u52a1\u3002")
                    }
                    innerTextField()
                }
            }
        )
        // Align.End overrides the column's Start alignment for this child only.
        Text(
            text = counterText,
            modifier = Modifier.align(Alignment.End).padding(end = 10.dp, bottom = 10.dp),
            color = Color(ImeMath.currentColors().colors.textSecondary),
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
}

/**
 * Single-line bordered input with an optional trailing icon. keyboardOptions, iconTint,
 * horizontalPadding and minHeight have no defaults. textColor styles only the placeholder; typed
 * text is always recoloured to textPrimary below.
 */
@Composable
internal fun FidelityTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions,
    trailingIcon: (@Composable () -> Unit)? = null,
    containerColor: Color = Color.White,
    shape: RoundedCornerShape = RoundedCornerShape(8.dp),
    iconTint: Color,
    textColor: Color = Color(ImeMath.currentColors().colors.inputPlaceholder),
    textStyle: TextStyle = LocalTextStyle.current.copy(
        fontSize = AppTextSize.Body,
        lineHeight = lineHeightFor(AppTextSize.Body)
    ),
    borderColor: Color = Color(ImeMath.currentColors().colors.border),
    horizontalPadding: Dp,
    minHeight: Dp
) {
    // Focus collected from this source feeds resolvedBorderColor on each recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // The error colour wins over focus. For example, isError = true while focused gives the error
    // colour; focused without an error gives black; otherwise the caller's borderColor is used.
    val resolvedBorderColor = when {
        isError -> Color(ImeMath.currentColors().colors.error)
        focused -> Color.Black
        else -> borderColor
    }
    // The color in textStyle is always replaced by textPrimary, so a caller-supplied colour in
    // textStyle has no effect.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .background(containerColor, shape)
            .border(BorderStroke(1.dp, resolvedBorderColor), shape),
        textStyle = textStyle.copy(color = Color(ImeMath.currentColors().colors.textPrimary)),
        keyboardOptions = keyboardOptions,
        singleLine = true,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(Color.Black),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.heightIn(min = minHeight).padding(horizontal = horizontalPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight takes all width the icon does not use, so the text and placeholder
                // end before the trailing icon, which keeps its natural size.
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder uses textColor but not textStyle, so its size comes from the
                    // surrounding defaults rather than from the field's text style.
                    if (value.isEmpty()) {
                        Text(text = placeholder, color = textColor)
                    }
                    innerTextField()
                }
                // The icon is composed only when supplied, and iconTint is provided as
                // LocalContentColor so icons that read the content colour pick it up.
                if (trailingIcon != null) {
                    CompositionLocalProvider(LocalContentColor provides iconTint) {
                        trailingIcon()
                    }
                }
            }
        }
    )
}

// Clickable without indication that scales the element down slightly while pressed.
@Composable
internal fun Modifier.minePressClickable(
    style: ButtonEmphasis = ButtonEmphasis.LIGHT,
    enabled: Boolean = true,
    role: Role? = null,
    onClick: () -> Unit
): Modifier {
    // It is remembered per call site, so each element tracks its own pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Animates between 1f and 0.98f as pressed flips, giving a 2% shrink that springs back on
    // release.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        label = "MinePressScale"
    )
    // graphicsLayer sits before clickable, so the scale applies to everything later in the
    // caller's chain but not to modifiers placed before this one. The click handler comes from
    // rememberInteractionHapticClick, which receives the same style and enabled flag that
    // clickable gets.
    return graphicsLayer {
        scaleX = scale
        scaleY = scale
    }.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        role = role,
        onClick = rememberInteractionHapticClick(style, enabled, onClick)
    )
}
