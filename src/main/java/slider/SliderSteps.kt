package slider

import kotlin.math.roundToInt

/** The step bucket [value] falls in: 0..steps+1 across [range] (0 or 1 for a slider without steps). */
fun stepIndexOf(value: Float, range: ClosedFloatingPointRange<Float>, steps: Int): Int {
    val span = range.endInclusive - range.start
    if (span <= 0f) return 0
    return ((value.coerceIn(range.start, range.endInclusive) - range.start) / span * (steps + 1)).roundToInt()
}
