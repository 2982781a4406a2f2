/*
 * Runs one service action, chosen by actionType at construction, against shared ComposeImeService
 * state. Action 6 chooses between a member panel and a photo-read app event; action 5 may commit
 * the first handwriting candidate for a sequence; action 7 folds a pause sample into
 * autoTimingProfile and may shift its level; actions 8 and 9 pass input to the engine inside a
 * trace section. Actions 5 and 6 both issue their commands through handleCommand.
 */
package app.ui3

import android.os.Trace
import ads.support.AdUtils
import app.dispatch.HandwritingPauseProfile
import app.dispatch.HandwritingPauseSample
import app.dispatch.InputMethod
import app.dispatch.KeyType
import app.dispatch.PauseProfileBuilder
import app.dispatch.SelectCandidate
import app.dispatch.InputAction
import app.dispatch.OpenAppEvent
import app.dispatch.OpenDestination
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.remote.ClientSession
import com.valmetia.newime.app.ComposeImeService
import kotlin.math.abs
import kotlin.math.pow

/**
 * Each instance handles one actionType. invoke casts p to the type that action expects, so a
 * mismatched argument throws ClassCastException. Only actions 8 and 9 return an engine result; all
 * others return Unit.
 * Actions 0-4 and 10-13 and the default are split out to pending/app/ui3/ComposeImeHandlerActions.kt.
 */
class ComposeImeHandler(val service: ComposeImeService, val actionType: Int):(Any)->Any {
    /**
     * An actionType with no branch matches nothing, leaves p uncast and returns Unit.
     */
    override fun invoke(p: Any): Any {
        with(service){ when(actionType){
            // With p false, the member panel opens when ClientSession.isAllowedAt rejects the
            // session at the current time in epoch seconds; p true or an allowed session sends the
            // PhotoRead event.
            6 ->  with(p as Boolean){
                val session = sessionStorage.getSession()
                val now = System.currentTimeMillis()/1000
                val needsMembership = !this && !ClientSession.isAllowedAt(session, 1, now)
                handleCommand(
                    if(needsMembership)  OpenPanel(PanelType.Member)
                    else OpenAppEvent(OpenDestination.PhotoRead, null),
                    null
                )
            }
            5 -> with(p as Long){
                // p is a handwriting sequence number; nothing happens unless input is active and
                // no dialog is shown.
                if(isInputActive && dialogState.value == null) {
                    val logicalInputState = uiState
                    val tracker = jobTracker
                    // The tracker must be unpaused and hold a current job whose pendingSequence
                    // equals p, with no pointer down; otherwise no command is built.
                    val timeoutCommand = if(!tracker.isPaused
                        && (if (tracker.currentJob() != null) tracker.pendingSequence as Long? else null) == this
                        && tracker.pointerTracker().activePointers.isEmpty()){
                        // The UI must also show candidates for this same sequence, in handwriting
                        // mode, with no toolbar panel and the list collapsed.
                        val timeoutCandidate = logicalInputState.handwritingCandidateVersion?.takeIf { _sequence ->
                            _sequence == this
                                    && logicalInputState.keyboardMode == InputMethod.Handwriting
                                    && logicalInputState.toolbarPanel == PanelType.None
                                    && !logicalInputState.candidatesExpanded
                        }?.let {
                            // An empty candidate list gives null, so nothing is sent.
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
                // Outside the auto-insert context the sample is dropped and the profile stays
                // unchanged.
                if(isAutoInsertContext) {
                    val oldProfile = autoTimingProfile.value.computed
                    // This p shadows the action argument: it is the holder whose computed field
                    // gets the new profile, while oldProfile is kept for the change check.
                    val p = autoTimingProfile.value
                    val profile = oldProfile
                    val sanitizedSample = AdUtils.sanitize(this)
                    // The window holds at most 32 samples, the newest 31 old ones plus this one.
                    val samples = (profile.samples.takeLast(31) + sanitizedSample)
                    // Saturates at Int.MAX_VALUE instead of overflowing; the other counters cap at
                    // 4 and 6, and the streak resets to 0 on a sample AdUtils.isShortDelay
                    // rejects.
                    val trailingFailures = if (profile.validRounds == Int.MAX_VALUE) Int.MAX_VALUE else profile.validRounds + 1
                    val confidence = (profile.roundsSinceChange + 1).coerceAtMost(4)
                    val stabilityScore =
                        if (AdUtils.isShortDelay(sanitizedSample)) (profile.fastSelectionStreak + 1).coerceAtMost(6) else 0
                    val hasEnoughSamples =
                        trailingFailures >= 6 && samples.sumOf { _sampleReference-> _sampleReference.gapsMillis.size } >= 8
                    val percentileWindow =
                        if (hasEnoughSamples) {
                            // 近期样本权重更高，取加权 80 分位的停顿时长
                            val weightedDelays = ArrayList<Pair<Long, Double>>()
                            samples.forEachIndexed { _index, _sample ->
                                val weight = 0.95.pow(samples.lastIndex - _index) / _sample.gapsMillis.size.coerceAtLeast(1)
                                weightedDelays.addAll(_sample.gapsMillis.map { _pause -> Pair(_pause.toLong(), weight) })
                            }
                            weightedDelays.sortedWith(compareBy { it.first }).let { _weights ->
                                val totalWeight = _weights.sumOf { it.second }
                                var cumulative = 0.0
                                // Sorted, the running sum is 0.5 at 100, 1.45 at 200 and 1.95 at
                                // 300, so 300 is the first past 1.56 and the window is 320 before
                                // clamping to the roundValues range.
                                val crossedPercentile =
                                    _weights.firstOrNull { (_, _weight) ->
                                        cumulative += _weight
                                        cumulative >= totalWeight * 0.8
                                    }
                                (crossedPercentile ?: _weights.last()).first + 20L
                            }.coerceIn(
                                PauseProfileBuilder.roundValues.first(),
                                PauseProfileBuilder.roundValues.last()
                            )
                        } else null

                    val desiredIndex =
                        percentileWindow?.let(AdUtils::findClosestIndex)
                    // With fewer than six samples this is false.
                    val desiredIndexWithinLimit =
                        samples.size >= 6 && samples.takeLast(6).all { _sample-> AdUtils.isShortDelay(_sample) }

                    val shouldAdvance =
                        desiredIndex != null &&
                                profile.level == desiredIndex - 1 &&
                                desiredIndexWithinLimit

                    // A full fast streak of 6, or an advance toward exactly one index above the
                    // level, makes the target the tier below the desired index, ahead of the raw
                    // percentile.
                    val shouldRetreat =
                        desiredIndex != null &&
                                (stabilityScore >= 6 || shouldAdvance)

                    // Without enough data, six gapless recent samples under a full streak aim one
                    // tier below the current level.
                    val emptySampleWindow =
                        !hasEnoughSamples &&
                                stabilityScore >= 6 &&
                                samples.size >= 6 &&
                                samples.takeLast(6).all { _sample-> _sample.gapsMillis.isEmpty() }

                    val targetDelay =
                        when {
                            shouldRetreat -> AdUtils.pickTierValue(requireNotNull(desiredIndex) - 1)
                            percentileWindow != null -> percentileWindow
                            emptySampleWindow -> AdUtils.pickTierValue(profile.level - 1)
                            else -> AdUtils.pickTierValue(profile.level)
                        }
                    val targetIndex = AdUtils.findClosestIndex(targetDelay)

                    // The direction from level to target index, but 0 when the target lies within
                    // 12 of the current tier value; a target 310 against tier value 300 gives 0.
                    val delta = (targetIndex.compareTo(profile.level))
                        .takeIf{ abs(targetDelay-AdUtils.pickTierValue(profile.level)) >= 12L }
                        ?: 0


                    // Counts consecutive rounds pushing the same way, capped at 3; a reversal
                    // restarts at 1.
                    val adjustmentReadyScore =
                        when {
                            delta == 0 -> 0
                            delta == profile.direction -> (profile.directionCount + 1).coerceAtMost(3)
                            else -> 1
                        }

                    // The level moves one step only after three same-direction rounds and at least
                    // four rounds since the last move, and moving zeroes all counters.
                    val shouldLockTier =
                        delta != 0 &&
                                adjustmentReadyScore >= 3 &&
                                confidence >= 4
                    val nextIndex =
                        if (shouldLockTier) profile.level + delta else profile.level
                    val autoTimingProfile = HandwritingPauseProfile(
                        level = nextIndex,
                        samples = samples,
                        validRounds = trailingFailures,
                        roundsSinceChange = if (shouldLockTier) 0 else confidence,
                        direction = if (shouldLockTier) 0 else delta,
                        directionCount = if (shouldLockTier) 0 else adjustmentReadyScore,
                        fastSelectionStreak = if (shouldLockTier) 0 else stabilityScore,
                    )
                    p.computed=autoTimingProfile
                    // Each changed profile bumps profileUpdateCount, and from 4 on
                    // persistTimingProfile runs.
                    if(!autoTimingProfile.equals(oldProfile)){
                        profileUpdateCount ++
                        if (profileUpdateCount>=4)persistTimingProfile()
                    }

                }
            }
            8 -> with(p as InputAction){
                Trace.beginSection("IME.EngineInput")
                // The finally ends the trace section even when the engine throws, keeping begin
                // and end paired.
                try {
                    return engine.handleAction(this)
                } finally {
                    Trace.endSection()
                }
            }
            9 -> with(p as List<InputAction>) {
                Trace.beginSection("IME.EngineInputCodes")
                try {
                    return engine.handleActionBatch(this)
                } finally {
                    Trace.endSection()
                }
            }
        }
        }
        return Unit
    }
}
