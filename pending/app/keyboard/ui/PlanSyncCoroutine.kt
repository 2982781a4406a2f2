/*
 * Runs as a coroutine body that reacts to a pending member agreement return. It exits silently
 * when there is no return or the plan is still loading. Otherwise it rebuilds the request it would
 * expect from the plan and the two document versions. On a match, it raises the loading flag,
 * clears the error and pending flags and stores a new result; in every non-early case, the return
 * is then passed to onResult.
 */
package app.keyboard.ui

import androidx.compose.runtime.MutableState
import app.dispatch.ImeMemberAgreementReturn
import app.ime.util2.ImeUtils
import app.config2.Document
import app.config2.MemberPlan
import kotlinx.coroutines.CoroutineScope

class PlanSyncCoroutine(
    private val planState: MemberState,
    private val plan: MemberPlan,
    private val currentItem: Document?,
    private val nextItem: Document?,
    private val onResult: (ImeMemberAgreementReturn) -> Unit,
    private val isLoading: MutableState<Boolean>,
    private val hasError: MutableState<Boolean>,
    private val pendingFlag: MutableState<Boolean>,
    private val resultState: MutableState<Any?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val agreementReturn = planState.agreementReturn ?: return
        if (planState.loading) return
        // Missing documents count as an empty version string, both here and in the rebuilt request
        // below.
        val currentVersion = currentItem?.version ?: ""
        val nextVersion = nextItem?.version ?: ""
        val flag = agreementReturn.showAgreementPrompt
        val expectedAgreement = ImeUtils.buildRequestWithFlag(planState, plan, currentVersion, nextVersion, flag)
        // A mismatched return skips the state reset but is still reported to onResult.
        if (agreementReturn == expectedAgreement) {
            isLoading.value = true
            hasError.setStateValue(false)
            pendingFlag.value = false
            (resultState.value as ResultHolder?)?.flag = false
            // A fresh request is stored only when the return asked for the agreement prompt;
            // otherwise the stored result is cleared to null.
            resultState.value = if (flag) {
                ImeUtils.buildRequest(planState, plan, currentItem?.version ?: "", nextItem?.version ?: "")
            } else {
                null
            }
        }
        onResult(agreementReturn)
    }
}
