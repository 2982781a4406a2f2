/*
 * Picks a key label's font size in one layout pass when it can. It takes the largest size on a
 * 1.sp grid counted up from the minimum and not above the maximum, then lays the text out once at
 * that size. If the text overflows or any line is ellipsized, it falls back to Compose's
 * step-based search between the same bounds. Equality rests on the two bounds, so Compose can tell
 * when a new instance changes nothing.
 */
package com.valmetia.newime.feature.keyboard

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.floor

internal class KeyboardKeyTextAutoSize(
    private val minFontSize: TextUnit,
    private val maxFontSize: TextUnit,
) : TextAutoSize {
    private val baseAutoSize = TextAutoSize.StepBased(
        minFontSize = minFontSize,
        maxFontSize = maxFontSize,
        stepSize = 1.sp,
    )

    override fun TextAutoSizeLayoutScope.getFontSize(
        constraints: Constraints,
        text: AnnotatedString,
    ): TextUnit {
        val minPx = minFontSize.toPx().let { minPx ->
            val maxPx = maxFontSize.toPx()
            // A minimum above the maximum is clamped to it; the loop then never runs and the
            // result is the maximum.
            if (minPx > maxPx) maxPx else minPx
        }
        val maxPx = maxFontSize.toPx()
        val stepPx = 1.sp.toPx()
        var lastFitFontPx = minPx

        // Each pass halves the gap to max until it is under one step. At density 1 with 10 to 20
        // px it goes 10, 15, 17.5, 18.75, 19.375.
        while (maxPx - lastFitFontPx >= stepPx) {
            lastFitFontPx = (lastFitFontPx + maxPx) / 2f
        }

        // Snaps down to the grid from min: 10 + floor(9.375) × 1 = 19, and 19 + 1 = 20 ≤ 20, so 20
        // is chosen.
        val stepAlignedFontPx = minPx +
            floor((lastFitFontPx - minPx) / stepPx) * stepPx
        val stepAlignedFontPxPlusStep = stepAlignedFontPx + stepPx
        val largestSteppedSize = if (stepAlignedFontPxPlusStep <= maxPx) {
            stepAlignedFontPxPlusStep
        } else {
            stepAlignedFontPx
        }.toSp()
        val stepBasedLayout = performLayout(constraints, text, largestSteppedSize)
        // An ellipsized line counts as not fitting, even when no overflow is reported.
        return if (stepBasedLayout.hasVisualOverflow || stepBasedLayout.isLineEllipsized()) {
            with(baseAutoSize) {
                getFontSize(constraints, text)
            }
        } else {
            largestSteppedSize
        }
    }

    private fun TextLayoutResult.isLineEllipsized(): Boolean {
        for (lineIndex in 0 until lineCount) {
            if (isLineEllipsized(lineIndex)) return true
        }
        return false
    }

    /**
     * baseAutoSize is derived from the two bounds, so comparing the bounds is enough.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyboardKeyTextAutoSize) return false
        if (minFontSize != other.minFontSize) return false
        if (maxFontSize != other.maxFontSize) return false
        return true
    }

    override fun hashCode(): Int {
        var result = minFontSize.hashCode()
        result = 31 * result + maxFontSize.hashCode()
        return result
    }

    override fun toString(): String {
        return "KeyboardKeyTextAutoSize(minFontSize=$minFontSize, maxFontSize=$maxFontSize)"
    }
}
