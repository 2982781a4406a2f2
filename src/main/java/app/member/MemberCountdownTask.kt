/*
 * Drives a ten-minute countdown. It writes the value from remainingSeconds into remainingMillis
 * every 250 ms until that value reaches zero. The window is cached on the view model together with
 * the session key it belongs to, and it is rebuilt from preferences when the key changes or no
 * window is cached. At zero, uiState is cleared through AdUtils.clearIfSame, and onExpired runs
 * unless force is set.
 */
package app.member

import ads.support.AdUtils
import androidx.compose.runtime.MutableLongState
import com.valmetia.newime.feature.member.MemberViewModel
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Runs the weekly-activity countdown; its window is persisted per hashed session key.
 */
internal class MemberCountdownTask(
    private val skip: Boolean,
    private val viewModel: MemberViewModel,
    private val force: Boolean,
    private val onExpired: () -> Unit,
    private val remainingMillis: MutableLongState,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (skip) return
        val sessionKey = viewModel.memberRepository.buildSessionKey()
        var countdownWindow = viewModel.countdown
        // A cached window is reused only while pendingPlanId equals the current session key.
        if (viewModel.pendingPlanId != sessionKey || countdownWindow == null) {
            val now = System.currentTimeMillis()
            val preferences = viewModel.orderStore.prefs
            // A blank session key gets no window, so the loop below reads 0 and expires on its
            // first pass.
            if (sessionKey.isBlank()) {
                countdownWindow = null
            } else {
                val digest = MessageDigest.getInstance("SHA-256")
                    .digest(sessionKey.toByteArray(Charsets.UTF_8))
                // Preference keys are the 64-character lowercase hex SHA-256 of the session key,
                // with .start and .end suffixes.
                val keyPrefix = digest.joinToString("") { "%02x".format(it) }
                // runCatching turns any read failure into 0, which fails the checks below and
                // forces a new window.
                val persistedStart =
                    runCatching { preferences.getLong("$keyPrefix.start", 0L) }.getOrDefault(0L)
                val persistedDeadline =
                    runCatching { preferences.getLong("$keyPrefix.end", 0L) }.getOrDefault(0L)
                // A stored window is reused only if it spans exactly ten minutes and is still running.
                countdownWindow = if (
                    persistedStart > 0L &&
                    persistedDeadline > persistedStart &&
                    persistedDeadline - persistedStart == 600_000L &&
                    now >= persistedStart &&
                    now < persistedDeadline
                ) {
                    WeeklyActivityWindow(persistedStart, persistedDeadline)
                } else {
                    // For example, now = 1,000,000 gives a window ending at 1,600,000.
                    WeeklyActivityWindow(now, now + 600_000L)
                }
                // Only a changed window is written. If commit returns false, the window is
                // dropped, so the countdown expires immediately.
                if ((countdownWindow.startedAtMillis != persistedStart ||
                        countdownWindow.deadlineMillis != persistedDeadline) &&
                    !preferences.edit()
                        .putLong("$keyPrefix.start", countdownWindow.startedAtMillis)
                        .putLong("$keyPrefix.end", countdownWindow.deadlineMillis)
                        .commit()
                ) {
                    countdownWindow = null
                }
            }
            viewModel.pendingPlanId = sessionKey
            viewModel.countdown = countdownWindow
        }
        while (true) {
            // A null window counts as zero remaining.
            val remaining = countdownWindow?.remainingSeconds(System.currentTimeMillis()) ?: 0L
            remainingMillis.longValue = remaining
            if (remainingMillis.longValue == 0L) {
                while (true) {
                    val uiState = viewModel.uiState
                    val state = uiState.value
                    if (uiState.compareAndSet(state, AdUtils.clearIfSame(state, null))) break
                }
                if (!force) onExpired()
                break
            }
            delay(250L)
        }
    }
}
