/*
 * Wraps a raw clock reading and treats the difference between readings as a nanosecond Duration.
 * Ordering and elapsedNow both go through that difference, and a saturated reading yields an
 * infinite result. Equality and hashing use only the reading.
 */
package time

import timemath.infiniteOfSign
import timemath.subtractDurations

class ValueTimeMark(val reading: Long) : Comparable<ValueTimeMark> {
    /**
     * Ordering uses the sign of the difference, so infinite readings sort correctly.
     */
    override operator fun compareTo(other: ValueTimeMark): Int =
        diffBetween(reading, other.reading).compareTo(Duration(0L))

    override fun equals(other: Any?): Boolean = other is ValueTimeMark && reading == other.reading

    override fun hashCode(): Int = reading.hashCode()

    override fun toString(): String = "ValueTimeMark(reading=$reading)"

    companion object {
        // A reading of Long.MAX_VALUE or Long.MIN_VALUE stands for an infinite mark
        fun diffBetween(value1: Long, value2: Long): Duration {
            val unit = DurationUnit.NANOSECONDS
            // (x - 1) or 1 equals Long.MAX_VALUE only for Long.MAX_VALUE and for Long.MIN_VALUE,
            // whose decrement wraps around to Long.MAX_VALUE.
            return when {
                (value2 - 1) or 1 == Long.MAX_VALUE -> {
                    // Two equal infinite readings give zero. Otherwise the result is the negation
                    // of infiniteOfSign(value2).
                    if (value1 == value2) Duration(0L)
                    else infiniteOfSign(value2).negateRaw()
                }
                (value1 - 1) or 1 == Long.MAX_VALUE -> infiniteOfSign(value1)
                else -> subtractDurations(value1, value2, unit)
            }
        }
    }

    fun elapsedNow(): Duration {
        val now = MonotonicClock.read()
        val unit = DurationUnit.NANOSECONDS
        // An infinite reading skips the subtraction, so it never wraps around.
        if ((reading - 1) or 1 == Long.MAX_VALUE) {
            return infiniteOfSign(reading).negateRaw()
        }
        return subtractDurations(now, reading, unit)
    }
}
