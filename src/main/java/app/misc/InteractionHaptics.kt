package app.misc

import android.os.VibrationEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import app.ui2.ButtonEmphasis
import app.ui2.InteractionVibrationEffect
import app.ui2.VibratorHolder

@Composable
fun rememberInteractionHapticClick(
    level: ButtonEmphasis,
    enabled: Boolean = true,
    onClick: () -> Unit,
): () -> Unit {
    val hapticFeedback = rememberUpdatedState(rememberInteractionHapticFeedback())
    val currentOnClick = rememberUpdatedState(onClick)
    return remember(level, enabled) { LevelSelectAction(hapticFeedback, level, enabled, currentOnClick) }
}

@Composable
fun rememberInteractionHapticFeedback(): (ButtonEmphasis) -> Unit {
    val context = LocalContext.current
    val vibratorHolder = remember(context) { VibratorHolder(context) }
    return remember(vibratorHolder) { { level -> vibrate(vibratorHolder, level) } }
}

/** Feels a light tap, then runs the action it is given. */
@Composable
fun rememberClickFeedback(): (() -> Unit) -> Unit {
    val hapticFeedback = rememberInteractionHapticFeedback()
    return remember(hapticFeedback) { { action -> hapticFeedback(ButtonEmphasis.LIGHT); action() } }
}

/**
 * Disabled controls ignore the tap. onChanged is read at call time, so the latest callback runs.
 */
internal class LevelSelectAction(
    private val feedback: State<(ButtonEmphasis) -> Unit>,
    private val level: ButtonEmphasis,
    private val enabled: Boolean,
    private val onChanged: State<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        if (enabled) {
            feedback.value(level)
            onChanged.value()
        }
    }
}

private fun vibrate(holder: VibratorHolder, level: ButtonEmphasis) {
    val spec = when (level) {
        ButtonEmphasis.LIGHT -> InteractionVibrationEffect(100L, 128)
        ButtonEmphasis.MEDIUM -> InteractionVibrationEffect(150L, 192)
        ButtonEmphasis.STRONG -> InteractionVibrationEffect(200L, 255)
    }
    val vibrator = holder.vibrator
    // Devices without a vibrator get no effect at all.
    if (vibrator.hasVibrator()) {
        // With amplitude control a short pulse carries the strength; otherwise the duration does.
        val effect = if (vibrator.hasAmplitudeControl()) {
            InteractionVibrationEffect(20L, spec.amplitude)
        } else {
            InteractionVibrationEffect(spec.durationMillis, null)
        }
        // -1 is VibrationEffect.DEFAULT_AMPLITUDE and is used when the device cannot
        // set amplitude. For LOW that gives 100 ms at default strength, or 20 ms at
        // 128 with amplitude control.
        val amplitude = effect.amplitude ?: -1
        vibrator.vibrate(VibrationEffect.createOneShot(effect.durationMillis, amplitude))
    }
}
