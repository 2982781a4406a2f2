/*
 * Reports which haptic features the device Vibrator supports, returning false or an empty set
 * below the API level where each query exists.
 */
package app.keyboard.ui

import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object HapticSupportProbe {
    fun isCompositionSupported(vibrator: Vibrator): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Composition queries need API 31, and only the click primitive is checked.
        vibrator.areAllPrimitivesSupported(VibrationEffect.Composition.PRIMITIVE_CLICK)
    } else {
        false
    }

    fun supportedEffects(vibrator: Vibrator): Set<Int> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptySet()
        val effects = intArrayOf(
            VibrationEffect.EFFECT_TICK,
            VibrationEffect.EFFECT_CLICK,
            VibrationEffect.EFFECT_HEAVY_CLICK
        )
        // areEffectsSupported answers in argument order, so zipping pairs each effect with its own
        // result. Only SUPPORT_YES is kept, so UNKNOWN counts as unsupported.
        return effects.zip(
            vibrator.areEffectsSupported(
                VibrationEffect.EFFECT_TICK,
                VibrationEffect.EFFECT_CLICK,
                VibrationEffect.EFFECT_HEAVY_CLICK
            ).toList()
        ) { effectId, support -> effectId to support }
            .filter { it.second == Vibrator.VIBRATION_EFFECT_SUPPORT_YES }
            .map { it.first }
            .toSet()
    }
}
