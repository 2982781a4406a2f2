package app.ui3

import android.os.Trace
import androidx.lifecycle.lifecycleScope
import ads.support.AdUtils
import app.dispatch.HandwritingPauseProfile
import app.dispatch.HandwritingPauseSample
import app.dispatch.ImeMemberAgreementReturn
import app.dispatch.InputAction
import app.dispatch.InputMethod
import app.dispatch.KeyType
import app.dispatch.OpenAppEvent
import app.dispatch.OpenDestination
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.PauseProfileBuilder
import app.dispatch.SelectCandidate
import speech.FunctionRunnable
import app.remote.ClientSession
import com.valmetia.newime.app.ComposeImeService
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.pow

/**
 * ComposeImeHandler's actions split out of app/ui3/ComposeImeHandler.kt: they rest on service members
 * that exist nowhere (callbackHandler, cachedHistoryItem, isHandwritingViewVisible, handwritingSession
 * (CandidateSessionManager, whose sessions nothing creates), clearPendingDeletion, aiReplyState(),
 * imeActionState(), updateAiReplyState, remoteConfig(), memberAgreement, commitRemoteResult) and on
 * speech.FunctionRunnable. Kinds 5 and 7 (the handwriting auto-commit and its pause profile) are built.
 * Kinds 3 and 4 reset the handwriting recognition's candidate session of a sequence (not the pinyin candidates,
 * which run through the engine and SelectCandidate). CandidateSessionManager's own types stand elsewhere
 * (ActionReference and HandwritingPauseProvider are decompiled function objects, the latter fed the pause sample
 * as ComposeImeHandler 7 is; SkinTaskFunction kind 2 a predicate; g3.y_2.L CollectionsKt.removeAll), but no
 * first-commit file creates a CandidateSession or TimedCandidate, calls findReadySession or removeRequest, or
 * calls kinds 3 and 4, and pendingSequences (keyed by sequence) is no member of the manager, whose pending map
 * is keyed by start time: their creator was the missing service. The built service's HandwritingJobTracker
 * forgets a committed sequence's job (kind 4's first step) itself.
 */
internal object ComposeImeHandlerActions {
    fun invoke(service: ComposeImeService, actionType: Int, p: Any): Any {
        with(service){ when(actionType){
            0 -> with(p as () -> Unit){ callbackHandler.post(FunctionRunnable(this, 8)) }
            1 -> with(p as ClipHistory){ cachedHistoryItem.value = this }
            2 -> with(p as Boolean){ isHandwritingViewVisible.value = this }
            3 -> with(p as Long){
                handwritingSession.resetSessionFor(this)
            }
            4 -> with(p as Long){
                // Clears pendingJob only when it belongs to this sequence, so a job for a newer
                // sequence is kept.
                if((jobTracker.pendingSequence as Long?) == this) jobTracker.pendingJob = null
                val session = handwritingSession
                session.resetSessionFor(this)
                // Drops this sequence and every older one, since all of them are now stale.
                session.pendingSequences.entries.removeAll { (_sequence, _)-> _sequence <= this }
            }
            10 -> with(p as () -> Unit) { callbackHandler.post(FunctionRunnable(this, 10)) }
            11 -> with(p as String) {
                clearPendingDeletion()
                if(aiReplyState().isGenerating || imeActionState().isEditing || isInputActive.not() || imeActionState().text.isBlank()){
                    return@with
                }
                // Only a reply name present in the current list is accepted.
                if(aiReplyState().replyList.none { _item-> _item.name==this }) return@with
                updateAiReplyState(aiReplyState().copy(replyName = this))
                clearPendingDeletion()
                // Conditions are checked again after the state update, together with the remote
                // and user switches.
                if(!aiReplyState().isGenerating && !imeActionState().isEditing && isInputActive
                    && remoteConfig().aiReply.enabled && settingsRepository().source.state.value.isAiReplyEnabled()){
                    val replyName = aiReplyState().replyName ?: return@with
                    if(imeActionState().text.isBlank()){
                        updateAiReplyState(aiReplyState().copy(generationNotice = "请输入要回复的内容"))
                        return@with
                    }
                    aiReplyGenerationKey += 1L
                    aiReplyJob?.cancel()
                    // Identity and text are captured before launch, so the task uses them as they
                    // were at this point.
                    val requestIdentity = replyRequestIdentity()
                    val sourceText = imeActionState().text
                    updateAiReplyState(aiReplyState().copy(isGenerating=true, generationNotice=null))
                    aiReplyJob = lifecycleScope.launch { GenerateReplyTask(service,requestIdentity,sourceText,replyName).run() }
                }
            }
            12 -> with(p as ImeMemberAgreementReturn) {
                // Identity comparison: only the same instance is cleared, so a newer agreement
                // stays.
                if (memberAgreement.value === this) memberAgreement.value = null
            }

            13 -> with(p as String) { commitRemoteResult { service.commitText(this) } }
            else -> with(p as () -> Unit) { callbackHandler.post(FunctionRunnable(this, 9)) }
        }
        }
        return Unit
    }
}
