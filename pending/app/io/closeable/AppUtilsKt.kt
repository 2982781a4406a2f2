/*
 * Gathers standalone helpers: serializer factories, coroutine producer and context-element
 * utilities, a bounded retry loop for accessibility clicks, saturating Long and Duration
 * arithmetic, and conversion of failed ApiResult values into ApiErrorException. subtractSaturating
 * uses infinityWithSign when a difference overflows. The other functions do not call one another,
 * and none holds shared state.
 */
package app.io.closeable

import app.network.ApiResult
import app.network.BusinessError
import app.network.HttpError
import app.network.NetworkError
import app.network.ParseError
import app.network.SessionStateException
import app.network.Success
import app.network.UnknownError
import app.remote.ApiErrorException
import app.ui3.AccessibilityNodeTask
import app.ui3.ClickOutcome
import app.ui3.PointReadingClickResult
import app.ui3.WindowMatcher
import U3.F
import U3.T
import U3.Z
import U3.d_2
import U3.k0
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.KSerializer
import java.io.Closeable
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

const val MODE_DEFAULT = 0

fun createListSerializer(
    elementClass: KClass<*>,
    elementSerializer: KSerializer<*>,
): k0 {
    return k0(elementClass, elementSerializer)
}

fun createNullableSerializer(
    elementSerializer: KSerializer<*>,
): d_2 {
    return d_2(elementSerializer, 0)
}

fun createMapSerializer(
    keySerializer: KSerializer<*>,
    valueSerializer: KSerializer<*>,
): F {
    return F(keySerializer, valueSerializer, 1)
}

fun createPairSerializer(
    keySerializer: KSerializer<*>,
    valueSerializer: KSerializer<*>,
): T {
    return T(keySerializer, valueSerializer, 1)
}

suspend fun ProducerScope<*>.awaitCloseInProducer(onFinish: () -> Unit) {
    // A ProducerScope is itself the producer coroutine's Job, so this identity check rejects calls
    // made from any other coroutine.
    if (kotlin.coroutines.coroutineContext[Job] !== this) {
        throw IllegalStateException("awaitClose() can only be invoked from the producer context")
    }
    // The coroutine stays suspended until the channel closes, and onFinish runs in finally, so it
    // also runs when the wait is cancelled.
    try {
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        onFinish()
    }
}

fun Closeable?.closeSafely(primary: Throwable?) {
    if (this == null) return
    // With no primary failure, an exception thrown by close propagates to the caller.
    if (primary == null) {
        close()
        return
    }
    // When a primary failure exists, a close error is attached to it as suppressed, so the primary
    // error stays the one reported.
    try {
        close()
    } catch (closeError: Throwable) {
        primary.addSuppressed(closeError)
    }
}

/**
 * Treats a lone element as a one-entry context, so operation is applied exactly once.
 */
fun <R> Element.fold(
    initial: R,
    operation: (R, Element) -> R,
): R = operation(initial, this)

operator fun Element.get(key: Key<*>): Element? =
    if (this.key == key) this else null

fun KSerializer<*>.toNullableSerializer(): KSerializer<*> {
    // A serializer that already accepts null is returned unchanged rather than wrapped a second
    // time.
    if (descriptor.isNullable) return this
    return Z(this)
}

/** Returns an infinite duration with the sign of [value]. */
fun infinityWithSign(value: Long): Duration =
    if (value < 0L) -Duration.INFINITE else Duration.INFINITE

fun Element.minusKey(key: Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this

infix fun Element.plus(context: CoroutineContext): CoroutineContext =
    if (context === EmptyCoroutineContext) this else context.fold<CoroutineContext>(this) { acc, element ->
        acc.minusKey(element.key) + element
    }

internal suspend fun retryWhileWindowChanged(
    matcher: WindowMatcher,
    task: AccessibilityNodeTask,
): PointReadingClickResult {
    var previous: PointReadingClickResult? = null
    // Makes at most three attempts, 150 ms apart. A success is accepted only when it matches the
    // success just before it with no window change in between, for example success at attempt 0
    // followed by an equal success at attempt 1. If the only success is at attempt 2, the loop
    // ends with ABANDONED.
    repeat(3) { attempt ->
        if (attempt > 0) delay(150)
        if (!matcher()) return PointReadingClickResult(ClickOutcome.WINDOW_CHANGED)
        val result = task()
        when (result.outcome) {
            ClickOutcome.SUCCESS -> {
                val snapshot = result.snapshot
                    ?: return PointReadingClickResult(ClickOutcome.ABANDONED)
                val seen = previous ?: run {
                    // The first success is only remembered. The next attempt must reproduce the
                    // same snapshot and fingerprint.
                    previous = result
                    return@repeat
                }
                val stable = seen.snapshot == snapshot &&
                    seen.targetFingerprint == result.targetFingerprint &&
                    matcher()
                return if (stable) {
                    result
                } else {
                    PointReadingClickResult(ClickOutcome.WINDOW_CHANGED)
                }
            }
            // A window change discards the remembered success, so stability must be shown again
            // from scratch.
            ClickOutcome.WINDOW_CHANGED -> previous = null
            ClickOutcome.ABANDONED -> return result
        }
    }
    return PointReadingClickResult(ClickOutcome.ABANDONED)
}

/**
 * Adds [duration] to [value] expressed in [unit], saturating at the Long bounds.
 */
fun addSaturating(value: Long, duration: Duration, unit: DurationUnit): Long {
    val durationInUnit = duration.toLong(unit)
    // value is already saturated (Long.MAX_VALUE or Long.MIN_VALUE)
    if ((value - 1L or 1L) == Long.MAX_VALUE) {
        // Adding an infinite duration of the opposite sign to a saturated value is rejected. Any
        // other addition leaves the saturated value as it is.
        if (duration.isInfinite() && (value xor durationInUnit) < 0L) {
            throw IllegalArgumentException("Summing infinities of different signs")
        }
        return value
    }
    // duration does not fit in the unit: add it in two halves
    if ((durationInUnit - 1L or 1L) == Long.MAX_VALUE) {
        val half = duration / 2
        val halfInUnit = half.toLong(unit)
        // If even half of the duration saturates, that saturated bound is the result.
        if ((halfInUnit - 1L or 1L) == Long.MAX_VALUE) {
            return halfInUnit
        }
        return addSaturating(addSaturating(value, half, unit), duration - half, unit)
    }
    val result = value + durationInUnit
    // Overflow occurred when the result's sign differs from both operands. For example, MAX_VALUE
    // - 1 plus 5 wraps negative, and the result clamps to MAX_VALUE.
    if (((durationInUnit xor result) and (value xor result)) < 0L) {
        return if (value < 0L) Long.MIN_VALUE else Long.MAX_VALUE
    }
    return result
}

/**
 * Returns the difference [value] - [other] in [unit] as a duration, without overflowing.
 */
fun subtractSaturating(value: Long, other: Long, unit: DurationUnit): Duration {
    val result = value - other
    // The subtraction overflowed when the result's sign differs from value and matches other.
    if (((result xor value) and (result xor other).inv()) < 0L) {
        val millis = DurationUnit.MILLISECONDS
        // For units finer than milliseconds, each operand is split into a quotient and a remainder
        // of unitsPerMilli. Both partial differences fit in a Long, and they are summed as
        // Durations.
        if (unit < millis) {
            val unitsPerMilli = Z0.a_2.j(1L, millis, unit)
            val millisDiff = value / unitsPerMilli - other / unitsPerMilli
            val remainderDiff = value % unitsPerMilli - other % unitsPerMilli
            return millisDiff.toDuration(millis) + remainderDiff.toDuration(unit)
        }
        // For coarser units the wrapped sign is inverted. For example, value = MAX_VALUE and other
        // = -1 wraps to MIN_VALUE, giving +INFINITE.
        return -infinityWithSign(result)
    }
    return result.toDuration(unit)
}

fun ApiResult.toApiErrorException(): ApiErrorException {
    val message = messageForError()
    // Each field comes only from the subtypes that carry it. Every other result, including
    // Success, yields null for that field.
    val cause = when (this) {
        is HttpError -> cause
        is NetworkError -> cause
        is ParseError -> cause
        is UnknownError -> throwable
        else -> null
    }
    val code = when (this) {
        is HttpError -> apiCode
        is BusinessError -> code
        else -> null
    }
    val detail = when (this) {
        is HttpError -> detail
        is BusinessError -> detail
        else -> null
    }
    return ApiErrorException(message, cause, code, detail)
}

const val FLAG_NONE = 0
