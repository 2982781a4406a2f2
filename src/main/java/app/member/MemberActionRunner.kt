/*
 * Acts on a weekly purchase confirmation. Kind 0 confirms target: it stops if the screen no longer
 * shows target, and calls refreshConfirmation if auto-confirm is refused. Otherwise it atomically
 * clears the message and confirmation, then passes handleConfirmation a copy stamped with the
 * current time. Any other kind atomically replaces uiState with AdUtils.clearIfSame(state,
 * target).
 */
package app.member

import ads.support.AdUtils
import app.config2.WeeklyPurchaseConfirmation
import com.valmetia.newime.feature.member.MemberViewModel

internal class MemberActionRunner(
    private val viewModel: MemberViewModel,
    private val target: WeeklyPurchaseConfirmation,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val uiState = viewModel.uiState
                if (uiState.value.weeklyActivityConfirmation != target) return
                val now = System.currentTimeMillis()
                if (!viewModel.canAutoConfirm(target, now)) {
                    viewModel.refreshConfirmation(target, now)
                    return
                }

                val confirmed = run {
                    // A non-positive clock, or a time earlier than agreedAtMillis, yields null, so
                    // nothing is confirmed.
                    if (now <= 0L || now < target.agreedAtMillis) return@run null
                    while (true) {
                        val local = uiState.value
                        if (local.paymentSubmitting) return@run null
                        if (local.weeklyActivityConfirmation != target) {
                            return@run null
                        }
                        // The compareAndSet loop retries after concurrent updates. A payment in
                        // progress, or a different confirmation on screen, abandons the attempt
                        // instead of clearing it.
                        if (uiState.compareAndSet(
                                local,
                                local.copy(message = null, weeklyActivityConfirmation = null),
                            )
                        ) {
                            break
                        }
                    }
                    WeeklyPurchaseConfirmation.withAgreedAtMillis(target, now)
                }
                confirmed?.let { viewModel.handleConfirmation(it) }
            }
            else -> {
                while (true) {
                    val uiState = viewModel.uiState
                    val state = uiState.value
                    if (uiState.compareAndSet(state, AdUtils.clearIfSame(state, target))) break
                }
            }
        }
    }

}
