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
 * that exist nowhere (callbackHandler, cachedHistoryItem, isHandwritingViewVisible, handwritingSession,
 * jobTracker, activeOverlay, inputState, isAutoInsertContext, autoTimingProfile, profileUpdateCount,
 * persistTimingProfile, clearPendingDeletion, aiReplyState(), imeActionState(), updateAiReplyState,
 * remoteConfig(), memberAgreement, commitRemoteResult) and on speech.FunctionRunnable.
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
            5 -> with(p as Long){
                if(isInputActive && activeOverlay.value == null) {
                    val logicalInputState = inputState
                    val tracker = jobTracker
                    // Completes on timeout only if tracking isn't paused, the running job is for
                    // this sequence, and no pointer is still down mid-stroke.
                    val timeoutCommand = if(!tracker.isPaused
                        && (if (tracker.currentJob() != null) tracker.pendingSequence as Long? else null) == this
                        && tracker.pointerTracker().activePointers.isEmpty()){
                        // The input state must still refer to the same sequence, in handwriting
                        // mode, with no panel open and no selection in progress.
                        val timeoutCandidate = logicalInputState.handwritingSequence?.takeIf { _sequence ->
                            _sequence == this
                                    && logicalInputState.inputMethod == InputMethod.Handwriting
                                    && logicalInputState.openPanel == PanelType.None
                                    && !logicalInputState.isSelecting
                        }?.let {
                            logicalInputState.candidates.firstOrNull()
                        }
                        timeoutCandidate?.let {
                            SelectCandidate(0, KeyType.HANDWRITING, it.text, this, true)
                        }
                    }else null
                    timeoutCommand?.let { handleCommand(it,null) } // 处理超时补全

                }

            }
            7 -> with(p as HandwritingPauseSample) {
                if(isAutoInsertContext) {
                    val oldProfile = autoTimingProfile.value.computed
                    val p = autoTimingProfile.value
                    val profile = oldProfile
                    val sanitizedSample = AdUtils.sanitizeRange(this)
                    // Keeps at most 32 samples: the newest one plus the previous 31.
                    val samples = (profile.samples.takeLast(31) + sanitizedSample)
                    // Saturates instead of overflowing.
                    val trailingFailures = if (profile.failures == Int.MAX_VALUE) Int.MAX_VALUE else profile.failures + 1
                    val confidence = (profile.confidence + 1).coerceAtMost(4)
                    val stabilityScore =
                        if (AdUtils.isWithinLimit(sanitizedSample)) (profile.stabilityScore + 1).coerceAtMost(6) else 0
                    val hasEnoughSamples =
                        trailingFailures >= 6 && samples.sumOf { _sampleReference-> _sampleReference.pauses.size } >= 8
                    val percentileWindow =
                        if (hasEnoughSamples) {
                            // 近期样本权重更高，取加权 80 分位的停顿时长
                            val weightedDelays = ArrayList<Pair<Long, Double>>()
                            samples.forEachIndexed { _index, _sample ->
                                val weight = 0.95.pow(samples.lastIndex - _index) / _sample.pauses.size.coerceAtLeast(1)
                                weightedDelays.addAll(_sample.pauses.map { _pause -> Pair(_pause.toLong(), weight) })
                            }
                            weightedDelays.sortedWith(compareBy { it.first }).let { _weights ->
                                val totalWeight = _weights.sumOf { it.second }
                                var cumulative = 0.0
                                val crossedPercentile =
                                    _weights.firstOrNull { (_, _weight) ->
                                        cumulative += _weight
                                        // Example: delays 100, 200 and 300 with equal weight give
                                        // a total of 3 and a threshold of 2.4. The cumulative sums
                                        // are 1, 2 and 3, so 300 is chosen, giving 320 before
                                        // clamping to the tier range.
                                        cumulative >= totalWeight * 0.8
                                    }
                                (crossedPercentile ?: _weights.last()).first + 20L
                            }.coerceIn(
                                PauseProfileBuilder.delayTiers.first(),
                                PauseProfileBuilder.delayTiers.last()
                            )
                        } else null

                    val desiredIndex =
                        percentileWindow?.let(AdUtils::findClosestIndex)
                    val desiredIndexWithinLimit =
                        samples.size >= 6 && samples.takeLast(6).all { _sample-> AdUtils.isWithinLimit(_sample) }

                    // Moves up only from the tier directly below the desired one, and only after 6
                    // straight samples within the limit.
                    val shouldAdvance =
                        desiredIndex != null &&
                                profile.currentIndex == desiredIndex - 1 &&
                                desiredIndexWithinLimit

                    val shouldRetreat =
                        desiredIndex != null &&
                                (stabilityScore >= 6 || shouldAdvance)

                    // Without enough pauses to measure, 6 stable samples that all had no pauses
                    // step the tier down by one.
                    val emptySampleWindow =
                        !hasEnoughSamples &&
                                stabilityScore >= 6 &&
                                samples.size >= 6 &&
                                samples.takeLast(6).all { _sample-> _sample.pauses.isEmpty() }

                    val targetDelay =
                        when {
                            // desiredIndex is non-null here because shouldRetreat requires it.
                            shouldRetreat -> AdUtils.pickTierValue(requireNotNull(desiredIndex) - 1)
                            percentileWindow != null -> percentileWindow
                            emptySampleWindow -> AdUtils.pickTierValue(profile.currentIndex - 1)
                            else -> AdUtils.pickTierValue(profile.currentIndex)
                        }
                    val targetIndex = AdUtils.findClosestIndex(targetDelay)

                    // delta is -1, 0 or 1. It stays 0 unless the target differs from the current
                    // tier's value by at least 12.
                    val delta = (targetIndex.compareTo(profile.currentIndex))
                        .takeIf{ abs(targetDelay-AdUtils.pickTierValue(profile.currentIndex)) >= 12L }
                        ?: 0


                    // Counts consecutive samples pointing the same way, up to 3. A change of
                    // direction restarts it at 1.
                    val adjustmentReadyScore =
                        when {
                            delta == 0 -> 0
                            delta == profile.delta -> (profile.adjustmentReadyScore + 1).coerceAtMost(3)
                            else -> 1
                        }

                    // The tier moves one step only after 3 agreeing samples and full confidence.
                    // The counters then reset, while samples and failures are kept.
                    val shouldLockTier =
                        delta != 0 &&
                                adjustmentReadyScore >= 3 &&
                                confidence >= 4
                    val nextIndex =
                        if (shouldLockTier) profile.currentIndex + delta else profile.currentIndex
                    val autoTimingProfile = HandwritingPauseProfile(
                        currentIndex = nextIndex,
                        samples = samples,
                        failures = trailingFailures,
                        confidence = if (shouldLockTier) 0 else confidence,
                        delta = if (shouldLockTier) 0 else delta,
                        adjustmentReadyScore = if (shouldLockTier) 0 else adjustmentReadyScore,
                        stabilityScore = if (shouldLockTier) 0 else stabilityScore,
                    )
                    // p here is the profile holder read above; the new profile is stored in its
                    // computed field.
                    p.computed=autoTimingProfile
                    // Data-class equality, so only a changed profile counts. Persisting starts
                    // from the fourth change.
                    if(!autoTimingProfile.equals(oldProfile)){
                        profileUpdateCount ++
                        if (profileUpdateCount>=4)persistTimingProfile()
                    }

                }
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
