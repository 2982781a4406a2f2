/*
 * Renders a consent row: a checkbox icon beside one annotated text that holds a prefix, the
 * agreement names with separators between them, and an optional underlined action. Tagged spans
 * send taps to onAgreementClick with the agreement string, or to onAction. The icon's vertical
 * centre is aligned to the text's first baseline, which is read from the last text layout. The
 * caller owns checked and must pass the new value back in.
 */
package app.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.misc.rememberInteractionHapticClick
import app.misc.rememberInteractionHapticFeedback
import app.ui.ThemeLocals

import com.ggdfwl.imezmsrf.R

@Composable
fun AgreementRow(
    checked: Boolean,
    prefix: String,
    agreements: List<String>,
    actionText: String = "",
    onCheckedChange: () -> Unit,
    onAgreementClick: (String) -> Unit,
    onAction: () -> Unit = {},
    modifier: Modifier = Modifier,
    separator: String,
    actionColor: Color,
    agreementColor: Color,
    iconSize: Dp = 20.dp,
    iconPadding: Dp = 6.dp,
    compact: Boolean = false,
    style: TextStyle
) {
    // hapticClick wraps onCheckedChange; hapticFeedback is fired by hand in the text click
    // handler.
    val hapticClick = rememberInteractionHapticClick(ButtonEmphasis.LIGHT, onClick = onCheckedChange)
    val hapticFeedback = rememberInteractionHapticFeedback()
    
    val text = buildAnnotatedString {
        append(prefix)
        
        // The separator goes before every agreement except the first, so [A, B, C] with "、" gives
        // A、B、C; an empty list leaves only the prefix.
        agreements.forEachIndexed { index, agreement ->
            if (index > 0) {
                append(separator)
            }
            // Each annotation and colour are pushed as a pair, and the two pops close them
            // innermost first, so each tag covers only its own agreement.
            pushStringAnnotation(tag = "agreement", annotation = agreement)
            pushStyle(SpanStyle(color = agreementColor))
            append(agreement)
            pop()
            pop()
        }
        
        append("")
        // A blank actionText, which is the default, adds no action span, so onAction can never
        // fire.
        if (actionText.isNotBlank()) {
            pushStringAnnotation(tag = "action", annotation = actionText)
            pushStyle(SpanStyle(color = actionColor, textDecoration = TextDecoration.Underline))
            append(actionText)
            pop()
            pop()
        }
    }
    // Holds the text's first baseline in pixels; it starts at 0 and is updated after each text
    // layout for the alignBy below.
    var textLayoutVersion by remember { mutableIntStateOf(0) }
    // A 20dp icon gets 14dp above and below, giving a 48dp tall row; icons over 48dp get no
    // padding, and compact drops it.
    val rowVerticalPadding = if (compact) 0.dp else ((48.dp - iconSize) / 2).coerceAtLeast(0.dp)
    Row(
        modifier = modifier.padding(vertical = rowVerticalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val painter = if (checked) {
            // the theme is read here, but the bundled checked icon is always used
            ThemeLocals.LocalTheme.current
            painterResource(R.drawable.brand_selection_checked)
        } else {
            painterResource(R.drawable.voice_language_unselected)
        }
        val interactionSource = remember { MutableInteractionSource() }
        val pressed by interactionSource.collectIsPressedAsState()
        // A 60px icon (centre 30) beside a 40px baseline is shifted 10px down. With no indication,
        // the 0.97 scale from the shared interactionSource is the only press feedback, and the
        // toggle's requested value is ignored in favour of hapticClick.
        Box(
            modifier = Modifier
                .size(iconSize)
                .alignBy { it.measuredHeight / 2 }
                .scale(if (pressed) 0.97f else 1f)
                .toggleable(
                    value = checked,
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Checkbox,
                    onValueChange = { hapticClick() }
                ),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painter,
                contentDescription = if (checked) "已同意" else "未同意",
                modifier = Modifier.size(iconSize)
            )
        }
        // Every tap gives haptic feedback, even outside a span; the offset is then looked up under
        // both tags, and at most one callback runs because the two kinds of span never overlap.
        ClickableText(
            text = text,
            modifier = Modifier
                .weight(1f)
                .padding(start = iconPadding)
                .alignBy { _ -> textLayoutVersion },
            style = style,
            onTextLayout = { layout ->
                textLayoutVersion = layout.firstBaseline.toInt()
            },
            onClick = { offset ->
                hapticFeedback(ButtonEmphasis.LIGHT)
                text.getStringAnnotations("agreement", offset, offset).firstOrNull()?.let { annotation ->
                    onAgreementClick(annotation.item)
                }
                text.getStringAnnotations("action", offset, offset).firstOrNull()?.let {
                    onAction()
                }
            }
        )
    }
}
