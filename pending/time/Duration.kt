/*
 * Holds a duration packed into one Long, in either nanoseconds or milliseconds. Comparison,
 * addition, conversion and formatting all read the unit bit first and shift the value out. The two
 * infinite durations are millisecond extremes, and every method checks for them before doing
 * arithmetic.
 */
package time

import durations.durationOfMillis
import durations.durationOfMillisNormalized
import durations.durationOfNanos
import timeunits.convert

/*
 * The value is kept in [rawValue] shifted left by one bit; the lowest bit is set
 * when the value is in milliseconds and clear when it is in nanoseconds.
 */
@JvmInline
value class Duration(val rawValue: Long) : Comparable<Duration> {

    companion object {
        /**
         * 4611686018427387903 is 2^62 - 1, the largest magnitude that still fits once shifted left
         * and tagged.
         */
        val INFINITE: Duration = durationOfMillis(4611686018427387903L)

        val NEG_INFINITE: Duration = durationOfMillis(-4611686018427387903L)
    }

    override fun toString(): String {
        if (rawValue == 0L) {
            return "0s"
        }
        if (rawValue == INFINITE.rawValue) {
            return "Infinity"
        }
        if (rawValue == NEG_INFINITE.rawValue) {
            return "-Infinity"
        }
        val isNegative = rawValue < 0L
        val builder = StringBuilder()
        if (isNegative) {
            builder.append('-')
        }
        // Working on the absolute value keeps every component non-negative. The sign is written
        // only once, at the front.
        val a = if (isNegative) negateRaw() else this
        val days = a.getValueIn(DurationUnit.DAYS)
        val isFinite = !a.isInfinite()
        // The modulo keeps only what is left after the larger units; for example, 26 total hours
        // gives 1d and 2h.
        val hours = if (isFinite) (a.getValueIn(DurationUnit.HOURS) % 24).toInt() else 0
        val minutes = if (isFinite) (a.getValueIn(DurationUnit.MINUTES) % 60).toInt() else 0
        val seconds = if (isFinite) (a.getValueIn(DurationUnit.SECONDS) % 60).toInt() else 0
        val nanoseconds = a.getNanosComponent()

        val hasDayComponent = days != 0L
        val hasHourComponent = hours != 0
        val hasMinuteComponent = minutes != 0
        val hasFracComponent = seconds != 0 || nanoseconds != 0
        var appended = 0
        if (hasDayComponent) {
            builder.append(days)
            builder.append('d')
            appended++
        }
        // Hours are also printed as 0h when days are followed by a later part, so 1 day 5 minutes
        // gives "1d 0h 5m".
        if (hasHourComponent || hasDayComponent && (hasMinuteComponent || hasFracComponent)) {
            // The post-increment puts a space before every part except the first one.
            if (appended++ > 0) {
                builder.append(' ')
            }
            builder.append(hours)
            builder.append('h')
        }
        // Minutes are likewise printed as 0m between hours or days and seconds, so 1 hour 5
        // seconds gives "1h 0m 5s".
        if (hasMinuteComponent || hasFracComponent && (hasHourComponent || hasDayComponent)) {
            if (appended++ > 0) {
                builder.append(' ')
            }
            builder.append(minutes)
            builder.append('m')
        }
        if (hasFracComponent) {
            if (appended++ > 0) {
                builder.append(' ')
            }
            // A value under one second picks the largest fitting unit; for example, 1_500_000 ns
            // prints as "1.5ms".
            if (seconds == 0 && !hasDayComponent && !hasHourComponent && !hasMinuteComponent) {
                if (nanoseconds >= 1_000_000) {
                    appendFractional(builder, nanoseconds / 1_000_000, nanoseconds % 1_000_000, 6, "ms", false)
                } else if (nanoseconds >= 1_000) {
                    appendFractional(builder, nanoseconds / 1_000, nanoseconds % 1_000, 3, "us", false)
                } else {
                    builder.append(nanoseconds)
                    builder.append("ns")
                }
            } else {
                appendFractional(builder, seconds, nanoseconds, 9, "s", false)
            }
        }
        // A negative value with more than one part gets parentheses after the minus, as in "-(1h
        // 30m)". A single part stays as "-5s".
        if (isNegative && appended > 1) {
            builder.insert(1, '(').append(')')
        }
        return builder.toString()
    }

    /**
     * The fraction is padded with leading zeros to fractionalSize digits, and trailing zeros are
     * trimmed. For example, 2 and 5_000_000 with size 9 give "005000000" and print as "2.005s".
     * Also, 120_000_000 keeps two digits and gives "2.12s", because non-ISO output may use fewer
     * than three digits.
     */
    fun appendFractional(
        builder: StringBuilder,
        whole: Int,
        fractional: Int,
        fractionalSize: Int,
        unit: String,
        isIsoString: Boolean
    ) {
        builder.append(whole)
        if (fractional != 0) {
            builder.append('.')
            val fracString = fractional.toString().padStart(fractionalSize, '0')
            val lastNonZero = fracString.indexOfLast { it != '0' }
            val nonZeroLength = lastNonZero + 1
            if (!isIsoString && nonZeroLength < 3) {
                builder.append(fracString, 0, nonZeroLength)
            } else {
                // Pad the fraction up to whole groups of three digits
                builder.append(fracString, 0, (lastNonZero + 3) / 3 * 3)
            }
        }
        builder.append(unit)
    }

    override operator fun compareTo(other: Duration): Int {
        val delta = rawValue xor other.rawValue
        if (delta >= 0L && (delta.toInt() and 1) != 0) {
            // Same sign, different units: the millisecond value is the larger one in magnitude
            val unitDifference = (rawValue.toInt() and 1) - (other.rawValue.toInt() and 1)
            return if (rawValue < 0L) -unitDifference else unitDifference
        }
        // When both values have the same unit, or the signs differ, comparing the raw longs gives
        // the right order. This works because the shift and the tag bit keep the order of values.
        return rawValue.compareTo(other.rawValue)
    }

    /**
     * An infinite operand absorbs the other one, but infinities of opposite sign throw. Two values
     * in the same unit are added directly. Mixed units go to addValuesMixedRanges, with the
     * millisecond value passed first.
     */
    operator fun plus(other: Duration): Duration {
        if (isInfinite()) {
            if (other.isInfinite() && (rawValue xor other.rawValue) < 0L) {
                throw IllegalArgumentException("Summing infinite durations of different signs yields an undefined result.")
            }
            return this
        }
        if (other.isInfinite()) {
            return other
        }
        val unitBit = rawValue.toInt() and 1
        if (unitBit == (other.rawValue.toInt() and 1)) {
            // Each shifted value fits in 62 bits plus the sign, so this sum cannot overflow a
            // Long.
            val result = (rawValue shr 1) + (other.rawValue shr 1)
            if (unitBit == 0) {
                if (result in -4611686018426999999L..4611686018426999999L) {
                    return durationOfNanos(result)
                }
                // A nanosecond sum outside the range is turned into milliseconds by truncating
                // division, which drops the sub-millisecond part.
                return durationOfMillis(result / 1_000_000)
            }
            return durationOfMillisNormalized(result)
        }
        if (unitBit == 1) {
            return addValuesMixedRanges(rawValue shr 1, other.rawValue shr 1)
        }
        return addValuesMixedRanges(other.rawValue shr 1, rawValue shr 1)
    }

    /**
     * A millisecond value is multiplied by 1_000_000, but it saturates to Long.MAX_VALUE or
     * Long.MIN_VALUE beyond ±9_223_372_036_854 ms.
     */
    fun rawToNanos(): Long {
        val value = rawValue shr 1
        if ((rawValue.toInt() and 1) == 0) {
            return value
        }
        return when {
            value > 9_223_372_036_854L -> Long.MAX_VALUE
            value < -9_223_372_036_854L -> Long.MIN_VALUE
            else -> value * 1_000_000
        }
    }

    /**
     * The infinite durations map to the Long extremes. Other values are converted from whichever
     * unit is stored.
     */
    fun getValueIn(unit: DurationUnit): Long {
        if (rawValue == INFINITE.rawValue) return Long.MAX_VALUE
        if (rawValue == NEG_INFINITE.rawValue) return Long.MIN_VALUE
        val rawUnit = if ((rawValue.toInt() and 1) == 0) DurationUnit.NANOSECONDS else DurationUnit.MILLISECONDS
        return convert(rawValue shr 1, rawUnit, unit)
    }

    fun isInfinite(): Boolean = rawValue == INFINITE.rawValue || rawValue == NEG_INFINITE.rawValue

    /**
     * Negates the value and keeps the unit bit. For example, raw 7 (3 ms) becomes raw -5, which is
     * -3 ms.
     */
    fun negateRaw(): Duration = Duration((-(rawValue shr 1) shl 1) + (rawValue.toInt() and 1))

    /**
     * Splits the nanoseconds into whole milliseconds and a remainder. For example, 2 ms plus
     * 1_500_000 ns gives 3 ms, which is stored as 3_500_000 ns. Totals outside the nanosecond
     * range are stored as milliseconds, clamped to the infinite bounds, and lose the remainder.
     */
    fun addValuesMixedRanges(thisMillis: Long, otherNanos: Long): Duration {
        val nanosInMilli = 1_000_000L
        val otherMillis = otherNanos / nanosInMilli
        val resultMillis = thisMillis + otherMillis
        if (-4611686018426L <= resultMillis && resultMillis < 4611686018427L) {
            return durationOfNanos(resultMillis * nanosInMilli + (otherNanos - otherMillis * nanosInMilli))
        }
        return durationOfMillis(resultMillis.coerceIn(-4611686018427387903L, 4611686018427387903L))
    }

    fun getNanosComponent(): Int {
        if (isInfinite()) return 0
        // For milliseconds only the last three digits are sub-second; for example, 1500 ms gives
        // 500_000_000 ns.
        if ((rawValue.toInt() and 1) == 1) return ((rawValue shr 1) % 1000 * 1_000_000).toInt()
        return ((rawValue shr 1) % 1_000_000_000).toInt()
    }
}
