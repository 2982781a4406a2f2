/*
 * Callback that, only while the service still matches the two ids and any parent id passes its
 * gate, commits an engine result, republishes the runtime state and then requests an AI reply from
 * the clipboard.
 */
package app.ui3

import app.dispatch.ChoiceAction
import app.dispatch.ImeEngineResult
import app.dispatch.SwitchKeyboard
import com.valmetia.newime.app.ComposeImeService

internal class CandidateSelectionHandler(
    private val service: ComposeImeService,
    private val primaryId: Long,
    private val secondaryId: Long,
    private val parentId: Long?,
    private val source: ChoiceAction
) : (ImeEngineResult) -> Unit {
    override fun invoke(result: ImeEngineResult) {
        if (service.isSameInput(primaryId, secondaryId)) {
            if (parentId == null || service.parentGate.isAllowed(parentId)) {
                service.commitInput(result, includeDisplay = false)
                // The engine session is invalidated only for a keyboard-switch source and only
                // while the input view is active.
                if (source is SwitchKeyboard && service.inputViewActive) {
                    service.invalidateEngineSession()
                }
                // With a parent id, handwriting-pending is cleared only when the active state
                // belongs to primaryId; otherwise that state is republished unchanged.
                val publishedState = if (parentId != null) {
                    val currentState = service.imeState
                    if (currentState.active && currentState.sessionId == primaryId) {
                        currentState.clearHandwritingPending()
                    } else {
                        currentState
                    }
                } else {
                    service.imeState.consumePendingAction(primaryId)
                }
                service.setImeRuntimeState(publishedState)
                service.requestAiReplyFromClipboard()
            }
        }
    }
}
