/*
 * Ticks once a second and writes the whole seconds left until deadline into loginState, clearing
 * the stored deadline once none remain.
 */
package feature.mine.ui

import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun countdownTimer(deadline: Long, viewModel: MinePageViewModel) {
    while (true) {
        // Rounds up: 1500 ms left gives (1500 + 999) / 1000 = 2, and a past deadline gives 0.
        val delaySeconds =
            ((deadline - System.currentTimeMillis()).coerceAtLeast(0L) + 999L) / 1000L
        viewModel.loginState.update {
            it.copy(
                cooldownSeconds = delaySeconds.toInt(),
                smsCooldownDeadlineMillis = if (delaySeconds == 0L) 0L else deadline
            )
        }
        if (delaySeconds == 0L) break
        delay(1_000L)
    }
}
