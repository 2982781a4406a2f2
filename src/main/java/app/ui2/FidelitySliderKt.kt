/*
 * Wraps the Material 3 Slider to add haptics on step changes, theme colours from
 * ImeMath.currentColors(), dots drawn across the track, and an evenly divided row of labels under
 * it. The value is mapped to a step index. After each composition a StepHapticTracker is reset to
 * that index, and it is updated on every drag change, calling the newest haptic callback. A custom
 * Layout stacks the slider above the optional labels.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ime.util.ImeMath
import app.ui.TextStyles
import slider.stepIndexOf

/**
 * Slider with haptic feedback, optional tick marks on the track and optional labels below it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FidelitySlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    range: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    steps: Int = 0,
    valueLabels: List<String> = emptyList(),
    contentDescription: String? = null,
    activeTrackColor: Color = Color(ImeMath.currentColors().colors.sliderTrack),
    inactiveTrackColor: Color = Color(ImeMath.currentColors().colors.sliderTrackOff),
    tickFractions: List<Float> = emptyList(),
    onValueChangeFinished: (() -> Unit)?,
    interactionSource: MutableInteractionSource?,
) {
    // A caller-supplied source takes priority. Otherwise one source is remembered across
    // recompositions and shared with the Slider.
    val resolvedInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val hapticFeedback = rememberSliderHapticFeedback()
    // The tracker below is created only once. Reading through this updated state lets its callback
    // always call the current haptic function without rebuilding the tracker.
    val latestHapticFeedback by rememberUpdatedState(hapticFeedback)

    // Step bucket of the current value; the tracker fires haptics when it changes.
    val stepIndex = remember(value, range, steps) { stepIndexOf(value, range, steps) }
    // remember has no keys here, so the tracker survives every change of value, range and steps,
    // and only its index is moved.
    val stepTracker = remember { StepHapticTracker(stepIndex) { latestHapticFeedback() } }
    // SideEffect runs after each successful composition. It hands the tracker the index of the
    // value that was actually committed, including values set from outside rather than by
    // dragging.
    SideEffect { stepTracker.reset(stepIndex) }

    // The semantics node is added only when a description is given. Otherwise the caller's
    // modifier is used unchanged.
    val labelledModifier = contentDescription?.let { description ->
        modifier.semantics { this.contentDescription = description }
    } ?: modifier

    val thumbColor = Color(ImeMath.currentColors().colors.sliderThumb)
    // When disabled, the thumb and the active track drop to 0.38 alpha, but the inactive track
    // keeps its full colour.
    val sliderColors = SliderDefaults.colors(
        thumbColor = thumbColor,
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
        disabledThumbColor = Color(ImeMath.currentColors().colors.sliderThumb).copy(alpha = 0.38f),
        disabledActiveTrackColor = activeTrackColor.copy(alpha = 0.38f),
        disabledInactiveTrackColor = inactiveTrackColor,
    )

    // With no fractions, no draw pass is added to the track.
    val tickModifier = if (tickFractions.isEmpty()) {
        Modifier
    } else {
        Modifier.drawWithCache {
            // The radius is converted once per cache, which is rebuilt on size or density change.
            // At density 3, 2dp gives 6px.
            val tickRadius = 2.dp.toPx()
            onDrawWithContent {
                drawContent()
                // Fractions are not clamped. 0.5 on a 300px track puts a dot at x = 150, centred
                // vertically, and a value outside 0 to 1 draws outside the track.
                tickFractions.forEach { fraction ->
                    drawCircle(
                        color = Color.White,
                        radius = tickRadius,
                        center = Offset(size.width * fraction, size.height / 2f),
                    )
                }
            }
        }
    }

    // The Slider is shown with the value coerced into range. onValueChange, however, passes on the
    // raw new value, after turning it into a step index for the tracker.
    Layout(
        content = {
            Slider(
                value = value.coerceIn(range.start, range.endInclusive),
                onValueChange = { newValue ->
                    stepTracker.update(stepIndexOf(newValue, range, steps))
                    onValueChange(newValue)
                },
                modifier = labelledModifier.height(48.dp),
                enabled = enabled,
                onValueChangeFinished = onValueChangeFinished,
                colors = sliderColors,
                interactionSource = resolvedInteractionSource,
                steps = steps,
                thumb = {
                    Box(
                        Modifier
                            .size(20.dp)
                            .background(
                                if (enabled) thumbColor else thumbColor.copy(alpha = 0.38f),
                                CircleShape,
                            ),
                    )
                },
                track = { sliderState ->
                    SliderDefaults.Track(
                        sliderState = sliderState,
                        modifier = tickModifier,
                        enabled = enabled,
                        colors = sliderColors,
                    )
                },
                valueRange = range,
            )
            if (valueLabels.isNotEmpty()) {
                // Each label gets weight 1f, so n labels split the width equally. On a 300dp
                // width, three labels get 100dp each.
                Row(modifier = Modifier.fillMaxWidth()) {
                    valueLabels.forEachIndexed { index, label ->
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            color = Color(ImeMath.currentColors().colors.textSecondary),
                            fontSize = 16.sp,
                            lineHeight = TextStyles.lineHeightFor(16.sp, 1.75f),
                            textAlign = when (index) {
                                // The index-0 branch is checked first, so a single label is
                                // start-aligned rather than end-aligned.
                                0 -> TextAlign.Start
                                valueLabels.lastIndex -> TextAlign.End
                                else -> TextAlign.Center
                            },
                        )
                    }
                }
            }
        },
    ) { measurables, constraints ->
        // Stack the slider and the label row vertically.
        val placeables = measurables.map { it.measure(constraints.copy(minHeight = 0)) }
        // The layout width is the widest child. It falls back to constraints.minWidth only if
        // there are no children.
        val width = placeables.maxOfOrNull { it.width } ?: constraints.minWidth
        // The height is the sum of the children: the 48dp slider plus the label row's height, if
        // there is one.
        val height = placeables.sumOf { it.height }
        layout(width, height) {
            // y advances by each child's height, so the labels start right under the slider.
            // placeRelative mirrors x in right-to-left layouts, so x = 0 is the start edge.
            var y = 0
            placeables.forEach { placeable ->
                placeable.placeRelative(0, y)
                y += placeable.height
            }
        }
    }
}
