package timing

import kotlin.time.Duration
import kotlin.time.TimeSource

/** Time spent confirming one payment, counting what was already spent before a recreation. */
class ConfirmationTimer(elapsed: Duration) {
    val startMark = TimeSource.Monotonic.markNow() - elapsed

    fun elapsedNow(): Duration = startMark.elapsedNow()
}
