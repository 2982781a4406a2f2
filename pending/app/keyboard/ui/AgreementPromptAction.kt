/*
 * Handles one request to show the membership agreement prompt. It checks the lifecycle and the
 * accepted and shown flags, then compares the pending session's snapshot with the current
 * membership, plan and agreement titles. Only when all of them match does it build a payload, mark
 * the dialog shown and pass the payload to the current callback. Every exit clears session.pending
 * and releases pendingRequest if it still points at this session.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.config2.AgreementRepository
import app.config2.MemberPlan
import app.dispatch.SessionPayload

class AgreementPromptAction(
    private val lifecycle: Lifecycle,
    private val sessionState: KeyboardWeeklyPanel,
    private val agreementAccepted: MutableState<Boolean>,
    private val dialogShown: MutableState<Boolean>,
    private val currentState: State<MemberState>,
    private val currentPlan: State<MemberPlan>,
    private val planChanged: MutableState<Boolean>,
    private val onResult: State<(SessionPayload?) -> Unit>,
    private val pendingRequest: MutableState<KeyboardWeeklyPanel?>
) : Function0<Unit> {
    override fun invoke() {
        val state = lifecycle.currentState
        val session = sessionState
        // Below STARTED, or with the agreement not accepted, the request is dropped rather than
        // kept for later.
        if (!state.isAtLeast(Lifecycle.State.STARTED) || !agreementAccepted.value) {
            session.pending = false
            // Identity comparison, so a newer request that has already replaced this one in
            // pendingRequest is left alone.
            if (pendingRequest.value === session) {
                pendingRequest.value = null
            }
            return
        }
        // A dialog already on screen means this request is discarded, so the prompt is never shown
        // twice.
        if (dialogShown.value) {
            session.pending = false
            if (pendingRequest.value === session) {
                pendingRequest.value = null
            }
            return
        }

        val membership = currentState.value
        val plan = currentPlan.value
        val documentTitle1 =
            AgreementRepository.findDocument("《会员自动续费服务协议》")?.documentTitle ?: ""
        val documentTitle2 = AgreementRepository.findDocument("《会员服务协议》")?.documentTitle ?: ""
        // The plan is compared with selected cleared, so a difference only in the selection flag
        // does not invalidate the session.
        val info = plan.copy(selected = false)
        // Any mismatch yields a null payload, and then nothing is shown; resolvePlan is recomputed
        // from the current values to check the stored paymentOption.
        val payload = if (
            session.pending &&
            session.ownerKey == membership.ownerKey &&
            session.plan == info &&
            session.documentTitle1 == documentTitle1 &&
            session.documentTitle2 == documentTitle2 &&
            session.paymentOption == ImeUtils.resolvePlan(
                membership = membership,
                selection = plan,
                agreementTitle1 = documentTitle1,
                agreementTitle2 = documentTitle2
            )
        ) {
            ImeUtils.buildSessionPayload(
                membership = membership,
                selection = plan,
                agreementTitle1 = documentTitle1,
                agreementTitle2 = documentTitle2,
                requestedAt = System.currentTimeMillis()
            )
        } else {
            null
        }

        session.pending = false
        if (payload != null) {
            KeyboardReplyMemberPanels.setStateValue(planChanged, true)
            // The flag is set before the callback runs, so any later invoke returns at the
            // dialogShown check.
            dialogShown.value = true
            onResult.value.invoke(payload)
        }
        session.pending = false

        if (pendingRequest.value === session) {
            pendingRequest.value = null
        }
    }
}
