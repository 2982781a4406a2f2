/*
 * Draws the keyboard's top operation bar: a broadcast button and one or two skinnable switches in
 * a fixed-height row, with an optional second line showing the composing text or a caption.
 * TopOperationBar builds the layout and gives each switch to OperationControl. OperationControl
 * looks up the skin's on or off state for its key and draws either skin images or a fallback
 * rounded chip, taking colors from the skin or else the current theme. Each toggle runs the
 * caller's callback inside KeyboardFeedbackHelper. Whether the second line appears depends on
 * comparing the bar height with the layout's controls height.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("KeyboardOperationBar")

package app.keyboard.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.candidate.candidateSkinIcon
import app.ime.util.ImeMath
import app.misc.rememberInteractionHapticFeedback
import app.skin.KeyboardAction
import app.skin.SkinOperationControlState
import app.ui.KeyboardSkin
import app.ui.parseColor

/**
 * Draws one switch inside the caller's row. It holds no checked state of its own, so it flips only
 * when the caller passes the new value back in through `checked`. weight(1f, fill = false) lets
 * several switches share the row without stretching past their content.
 */
@Composable
internal fun RowScope.OperationControl(
    label: String,
    key: String,
    checked: Boolean,
    visuals: KeyVisuals,
    onCheckedChange: (Boolean) -> Unit,
) {
    val layout = computeLabelLayout(LocalDensity.current)
    // Picks the skin's `on` or `off` entry to match `checked`. If the skin, its document, the map
    // or the key's entry is missing, a default-constructed state is used instead.
    val control = visuals.resolvedSkin?.document?.operationControls?.get(key)
        ?.let { if (checked) it.on else it.off }
        ?: SkinOperationControlState()
    val chromeImages = visuals.chromeImages
    // An asset name with no matching chrome image gives null, just like having no name, and so
    // leads to the fallback drawing.
    val backgroundAsset = control.fullAsset?.let(chromeImages::get)
    val switchAsset = control.switchAsset?.let(chromeImages::get)
    // The same interaction source drives toggleable's presses and the pressed state read by
    // keyboardPressScale, so the scale follows real touches.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val fallbackFeedback = LocalPressFeedback.current
    val hapticFeedback = rememberInteractionHapticFeedback()
    // Wraps the ambient press feedback, passing null as its first argument and keeping the second,
    // and combines it with haptics. Because it is remembered on both inputs, it is rebuilt only
    // when either one changes.
    val feedback = remember(fallbackFeedback, hapticFeedback) {
        KeyboardFeedbackHelper({ _, plain -> fallbackFeedback(null, plain) }, hapticFeedback)
    }
    // Label color comes from the skin's textColor if set, otherwise from the theme's keyboardText.
    val textColor = control.textColor?.let(::parseColor)
        ?: Color(ImeMath.currentColors().colors.keyboardText)

    Box(
        modifier = Modifier
            .weight(1f, fill = false)
            .heightIn(min = 48.dp)
            .semantics { contentDescription = label; role = Role.Switch; stateDescription = if (checked) "已开启" else "已关闭" }
            .keyboardPressScale(pressed)
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Switch,
                onValueChange = { value ->
                    feedback.commitWithFeedback { onCheckedChange(value) }
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        val fallbackFill = control.backgroundColor?.let(::parseColor) ?: Color.Transparent
        val fallbackBorder = control.borderColor?.let(::parseColor)
            ?: Color(ImeMath.currentColors().colors.border)
        // The fallback chip stays in the layout even when a background asset exists. At alpha 0 it
        // is hidden but still sets the Box's size, which the overlaid image then matches.
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .alpha(if (backgroundAsset == null) 1f else 0f)
                .background(fallbackFill, RoundedCornerShape(8.dp))
                .border(0.5.dp, fallbackBorder, RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keeps the label on one line by shrinking it in 1sp steps from layout.fontSize down
            // to the bound that minTextUnit gives from 10dp (converted with the current density)
            // and layout.fontSize.
            BasicText(
                text = label,
                modifier = Modifier.weight(1f, fill = false),
                style = TextStyle(color = textColor, fontSize = TextUnit(layout.fontSize), fontWeight = FontWeight.Medium, lineHeight = 1.5.em),
                softWrap = false,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = minTextUnit(with(LocalDensity.current) { 10.dp.toSp() }, TextUnit(layout.fontSize)),
                    maxFontSize = TextUnit(layout.fontSize),
                    stepSize = 1.sp,
                ),
            )
            // The state square is layout.stateSize dp. It is filled with the track color only when
            // there is no switch asset; otherwise it stays transparent so the image shows alone.
            Box(
                modifier = Modifier
                    .size(layout.stateSize.dp)
                    .background(
                        if (switchAsset == null) (control.switchColor?.let(::parseColor) ?: Color(ImeMath.currentColors().colors.switchTrack)) else Color.Transparent,
                        RoundedCornerShape(4.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                if (switchAsset != null) {
                    Image(switchAsset, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                } else {
                    // Without a switch image, the state is shown as a single on or off character
                    // colored with the skin's switchTextColor or else the theme's switchThumb.
                    Text(
                        text = if (checked) "开" else "关",
                        color = control.switchTextColor?.let(::parseColor) ?: Color(ImeMath.currentColors().colors.switchThumb),
                        fontSize = TextUnit(layout.fontSize),
                        fontWeight = FontWeight.Medium,
                        lineHeight = TextUnit(layout.lineHeight),
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
        // Drawn after the Row so the skin image sits on top of the hidden chip and takes exactly
        // its size.
        if (backgroundAsset != null) {
            Image(backgroundAsset, contentDescription = null, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Fit)
        }
    }
}

/**
 * Lays out the full-width operation bar at LocalFontScale's operationBarHeight. Its visibility and
 * click callbacks pass straight through to the button and the switches.
 */
@Composable
internal fun TopOperationBar(
    skin: KeyboardSkin,
    visuals: KeyVisuals,
    composing: String,
    typingBroadcastEnabled: Boolean,
    pointReadEnabled: Boolean,
    pointReadAvailable: Boolean,
    pointReadActive: Boolean,
    onBroadcastClick: () -> Unit,
    onBroadcastChange: (Boolean) -> Unit,
    onReadChange: (Boolean) -> Unit,
    onMemberClick: () -> Unit,
) {
    val layout = computeLabelLayout(LocalDensity.current)
    // Compact mode applies when the bar is no taller than the controls row. For example, a 40dp
    // bar with 48dp controls is compact: there is no top gap and the composing line is dropped.
    val compactLayout = LocalFontScale.current.operationBarHeight <= layout.controlsHeight.dp
    Box(
        modifier = Modifier.fillMaxWidth().height(LocalFontScale.current.operationBarHeight).background(skin.backgroundColor.copy(alpha = 1f)),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(top = if (compactLayout) 0.dp else layout.gap.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(layout.controlsHeight.dp).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Gives a 48dp touch target around a 36-unit skin icon. KeyboardIcons.Broadcast is
                // the fallback when the skin has no broadcast icon.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .keyboardPressClickable(role = Role.Button, onClick = onBroadcastClick),
                    contentAlignment = Alignment.Center,
                ) {
                    candidateSkinIcon(
                        action = KeyboardAction.BROADCAST,
                        visuals = visuals,
                        contentDescription = "播报当前输入内容",
                        size = 36f,
                        fallback = KeyboardIcons.Broadcast,
                    )
                }
                OperationControl(
                    label = "打字播报",
                    key = "typingBroadcast",
                    checked = typingBroadcastEnabled,
                    visuals = visuals,
                    onCheckedChange = onBroadcastChange,
                )
                // The point-read switch is added only when point reading is available, so the row
                // then holds one switch or two.
                if (pointReadAvailable) {
                    OperationControl(
                        label = "语音点读",
                        key = "pointRead",
                        checked = pointReadEnabled,
                        visuals = visuals,
                        onCheckedChange = onReadChange,
                    )
                }
            }
            // Composing text, or a caption when nothing is being composed
            if (!compactLayout) {
                // weight(1f) gives this line all the height left below the controls row and top
                // gap.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f).padding(horizontal = 12.dp),
                    contentAlignment = if (composing.isBlank()) Alignment.Center else Alignment.CenterStart
                ) {
                    if (composing.isNotBlank()) {
                        Text(
                            text = composing,
                            modifier = Modifier
                                .padding(vertical = layout.padding.dp)
                                .background(skin.textColor.copy(alpha = 0.08f).compositeOver(skin.surfaceColor), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp),
                            color = skin.textColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = TextUnit(layout.captionLineHeight),
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                        )
                    } else {
                        // Shown whenever there is no visible composing text, dimmed to 70% of the
                        // skin text color.
                        Text(
                            text = "音频内容由AI生成",
                            modifier = Modifier.padding(vertical = layout.padding.dp),
                            color = skin.textColor.copy(alpha = 0.7f),
                            fontSize = 12.sp,
                            lineHeight = TextUnit(layout.captionLineHeight),
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
