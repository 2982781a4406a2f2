/*
 * Provides two stateless settings rows. Each shows the value the caller passes in and reports
 * changes back through callbacks. The slider row forwards slider movement and the end of a drag.
 * In the toggle row the whole row is the touch target: it adds haptic feedback and a short shrink
 * while pressed. Its Switch only displays the state.
 */
package app.ui.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.misc.rememberInteractionHapticFeedback
import app.ui2.ButtonEmphasis
import app.ui2.FidelitySlider
import androidx.compose.material3.Switch
import app.util.range.FloatRange

/**
 * Shows the Int value in the label and passes it to the slider as a Float. Slider changes arrive
 * as Float, so the caller must round them before storing, for example 12.6f to 13.
 */
@Composable
fun SliderRow(
    value: Int,
    range: FloatRange,
    onChanged: (Float) -> Unit,
    enabled: Boolean,
    onFinished: () -> Unit,
    interactionSource: MutableInteractionSource,
) {
    Text("记录上限：${value}")
    // The caller supplies the interaction source, so it can observe drag and press state itself.
    // FloatRange is turned into a closed range from start to end.
    FidelitySlider(
        value = value.toFloat(),
        onValueChange = { onChanged(it) },
        range = range.start..range.end,
        enabled = enabled,
        onValueChangeFinished = onFinished,
        interactionSource = interactionSource,
    )
}

@Composable
internal fun ToggleRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    minHeight: Dp = 48.dp,
    description: String = "",
) {
    val interactionFeedback = rememberInteractionHapticFeedback()
    // Remembered so the same source survives recomposition. toggleable feeds it, so isPressed
    // tracks presses anywhere on the row.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // 按下时整行轻微缩小
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1f,
        animationSpec = tween(80),
        label = "settingTogglePress",
    )
    // Descendants are merged so accessibility announces the title, description and switch as one
    // toggle. With indication set to null there is no ripple, which leaves the scale animation as
    // the only visual press cue. The haptic tick fires before the caller's callback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .scale(pressScale)
            .semantics(mergeDescendants = true) {}
            .toggleable(
                value = checked,
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = { nextChecked ->
                    interactionFeedback(ButtonEmphasis.LIGHT)
                    onCheckedChange(nextChecked)
                },
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width left after the switch. Long titles wrap instead
        // of pushing the switch off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 25.sp,
            )
            // An empty description adds no second line, so the row keeps only the title height.
            if (description.isNotEmpty()) Text(text = description, fontSize = 14.sp, lineHeight = 20.sp)
        }
        // A null onCheckedChange makes the Switch display-only. Taps reach the row's toggleable
        // instead, which avoids a double toggle and a double haptic tick.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
        )
    }
}
