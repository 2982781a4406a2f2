/*
 * Paces a suspend action on deadlines read from the clock's mark, so the timeout counts from that
 * mark and not from when invoke starts.
 */
package app.ui3

import app.clock.ElapsedClock
import kotlinx.coroutines.delay
import kotlin.time.Duration

/**
 * 按固定间隔重试 action，直到它返回 true 或计时超过截止时长；错过的间隔直接跳过。
 */
internal class DeadlineRetryLoop(
    private val startImmediately: Boolean,
    private val clock: ElapsedClock,
    private val action: suspend () -> Boolean,
) {
    suspend operator fun invoke() {
        var deadline = clock.mark.elapsedNow() + if (startImmediately) Duration.ZERO else DEBOUNCE_MS
        do {
            delay(deadline - clock.mark.elapsedNow())
            if (clock.mark.elapsedNow() >= LONG_TIMEOUT_MS) return
            if (action()) return
            val now = clock.mark.elapsedNow()
            // Advances at least one interval and until the deadline is not behind now, so an
            // action lasting 2.5 intervals makes the next run start 3 intervals on.
            do {
                deadline += DEBOUNCE_MS
            } while (deadline < now)
        } while (true)
    }
}
