/*
 * Routes a single-argument callback to one of many receivers, picked by the integer kind fixed at
 * construction. invoke casts both the argument and the bound receiver to the types that kind
 * expects, then runs a short handler. The handlers cover text-to-speech task scheduling, web view
 * release, speech recognizer audio and errors, and state changes on the home, membership, profile,
 * settings and reading receivers. Many handlers change state flows through update, which reruns
 * its lambda when another writer got in first, so those lambdas must have no side effects. Any
 * kind outside 0 to 28 goes to the reading event handler, and a receiver or argument of the wrong
 * type throws ClassCastException.
 */
package speech

import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import com.valmetia.newime.app.AccessibilityReadingService
import com.valmetia.newime.feature.home.HomeViewModel
import com.valmetia.newime.feature.member.MemberViewModel
import com.valmetia.newime.feature.mine.MinePageViewModel
import com.valmetia.newime.feature.mine.PersonalProfileViewModel
import com.valmetia.newime.feature.settings.SettingsViewModel
import content.ContentLoader
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import loading.PageLoader
import membership.MemberStates
import minepage.EditingProfileState
import minepage.ProfileUiState
import minepage.RefundTask
import minepage.SubmitTask
import model.HomeEntry
import model.PayChannel
import payment.PaymentChannels
import reading.ReadingEvent
import recognition.AudioLevel
import recognition.RecognitionResults
import app.speech.RecognizerState
import app.speech.XunfeiRecognizer
import ui.SliderModel
import app.ui2.WebViewHolder

// Bound function reference; `kind` selects which member of the receiver is called.
class FunctionRefDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String,
    flags: Int,
    private val kind: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * Every branch returns Unit except kinds 21 and 23, which pass back whatever the loader call
     * returns.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val utteranceId = (p1 as Number).toInt()
                val engine = this.receiver as AndroidTtsEngine
                // If the task can't be queued, a pending creation is marked
                // UNAVAILABLE and its session is shut down.
                val result = runCatching {
                    // TaskRunnable runs later on the engine's executor; the failure path below is
                    // reached only when execute itself throws.
                    engine.executor.execute(TaskRunnable(engine, utteranceId, 0))
                }
                if (result.exceptionOrNull() != null) {
                    val failedEngine: EngineSession?
                    synchronized(engine.lock) {
                        // If another thread has already finished or failed creation, nothing is
                        // torn down and the failure is ignored.
                        if (engine.state != EngineState.CREATING) return Unit
                        engine.state = EngineState.UNAVAILABLE
                        engine.pendingStatus = null
                        engine.callback = null
                        // The session is detached inside the lock but shut down after leaving it,
                        // so shutdownEngine never runs while engine.lock is held.
                        failedEngine = engine.engine
                        engine.engine = null
                    }
                    failedEngine?.let { doomed ->
                        engine.shutdownEngine(doomed, false)
                    }
                }
                return Unit
            }

            1 -> {
                val cancelledView = p1 as WebView
                val holder = this.receiver as WebViewHolder
                // The check is by identity: if the holder has already moved to another view, the
                // cancelled one is neither cleared nor reported, so a late cancellation cannot
                // release a newer view.
                if (holder.currentView === cancelledView) {
                    holder.currentView = null
                    holder.onReleased.invoke(cancelledView)
                }
                return Unit
            }

            2 -> {
                val throwable = p1 as Throwable
                (this.receiver as G3.k0).j(throwable)
                return Unit
            }

            3 -> {
                val pcm = p1 as ByteArray
                val rec = this.receiver as XunfeiRecognizer
                // Audio is only forwarded while a session is starting or active;
                // the state is read under the lock.
                synchronized(rec.stateLock) {
                    val session = rec.session
                    val state = rec.state
                    val activeSession = if (state == RecognizerState.ACTIVE || state == RecognizerState.STARTING) {
                        session
                    } else {
                        null
                    }
                    if (activeSession != null) {
                        // The chunk is queued while stateLock is still held and is tied to the
                        // session captured under it; chunks that arrive in any other state are
                        // dropped.
                        rec.engineGate.post(SpeechTask(8, rec, activeSession, pcm))
                    }
                }
                return Unit
            }

            4 -> {
                val levelDb = (p1 as Number).toFloat()
                (this.receiver as XunfeiRecognizer).deliver(
                    RecognitionResults.of(AudioLevel(levelDb)),
                    false,
                )
                return Unit
            }

            5 -> {
                // The numeric error code goes straight to fail, with no message argument.
                val errorCode = (p1 as Number).toInt()
                (this.receiver as XunfeiRecognizer).fail(errorCode, null, true)
                return Unit
            }

            6 -> {
                val item = p1 as HomeEntry
                val vm = this.receiver as HomeViewModel
                // Assigning the value replaces the selection; setting the same entry again emits
                // nothing, since StateFlow skips equal values.
                vm.selectedEntry.value = item
                return Unit
            }

            7 -> {
                val policyId = p1 as String
                val vm = this.receiver as MemberViewModel
                run {
                    // Retried on contention until the state update succeeds.
                    vm.uiState.update { prev ->
                        val policy = prev.plans.firstOrNull { it.id == policyId } ?: return@update prev
                        val remaining = PaymentChannels.availableFor(policy, prev.channelContext)
                        // WeChat is picked for a newly chosen plan that prefers it, if available;
                        // otherwise the current channel is kept while still
                        // available, else the first allowed channel is used.
                        val payChannel = if (prev.selectedPlanId != policy.id && remaining.size > 1 &&
                            policy.preferredChannel == PayChannel.WeChat && PayChannel.WeChat in remaining
                        ) {
                            PayChannel.WeChat
                        } else if (prev.payChannel in remaining) {
                            prev.payChannel
                        } else {
                            // An empty allowed list keeps the previous channel rather than
                            // clearing it.
                            remaining.firstOrNull() ?: prev.payChannel
                        }
                        MemberStates.selectPlan(prev, policy, payChannel)
                    }
                }
                return Unit
            }

            8 -> {
                val code = (p1 as Number).toLong()
                (this.receiver as MinePageViewModel).onEntryClick(code)
                return Unit
            }

            9 -> {
                val status = p1 as String
                (this.receiver as MinePageViewModel).onPrimaryAction(status)
                return Unit
            }

            10 -> {
                val err = p1 as String
                (this.receiver as MinePageViewModel).onSecondaryAction(err)
                return Unit
            }

            11 -> {
                val allowed = p1 as Boolean
                (this.receiver as MinePageViewModel).onToggle(allowed)
                return Unit
            }

            12 -> {
                val count = (p1 as Number).toInt()
                val listState = (this.receiver as MinePageViewModel).uiState
                listState.update { prev ->
                    val common = 10
                    val displayed = prev.visibleCount
                    val bumped = displayed + common
                    // Example: visibleCount 20 and count 25 give bumped 30, which is capped to 25,
                    // and later calls stay at 25. If visibleCount already exceeds count, the cap
                    // lowers it to count.
                    val capped = if (bumped > count) count else bumped
                    prev.copy(visibleCount = capped)
                }
                return Unit
            }

            13 -> {
                val accountName = p1 as String
                val vm = this.receiver as MinePageViewModel
                val state = vm.uiState
                // Repeated submits are ignored while a request is in flight.
                if (state.value.isSubmitting) return Unit
                if (accountName.isBlank()) return Unit
                // isSubmitting is set before the launch, so the guard above rejects further
                // submits at once; the old notice is cleared so it does not stay beside the new
                // request.
                state.update { prev -> prev.copy(notice = null, isSubmitting = true) }
                vm.viewModelScope.launch(block = SubmitTask(vm, accountName, null))
                return Unit
            }

            14 -> {
                val orderNo = p1 as String
                val vm = this.receiver as MinePageViewModel
                val state = vm.uiState
                val refundingOrderNos = state.value.refundingOrderNos
                // A blank order number is ignored, and so is one already in refundingOrderNos, so
                // the same order is not sent again while it is listed.
                if (orderNo.isBlank() || orderNo in refundingOrderNos) return Unit

                // The order is added to refundingOrderNos before RefundTask launches, and that set
                // is what the check above tests.
                state.update { prev ->
                    prev.copy(
                        notice = null,
                        isSubmitting = true,
                        refundingOrderNos = prev.refundingOrderNos + orderNo,
                    )
                }
                vm.viewModelScope.launch(block = RefundTask(vm, orderNo, null))
                return Unit
            }

            15 -> {
                val total = (p1 as Number).toInt()
                val listState = (this.receiver as MinePageViewModel).uiState
                listState.update { prev ->
                    val common = 10
                    val displayed = prev.secondaryVisibleCount
                    val bumped = displayed + common
                    // The same step-of-ten paging as kind 12, applied to secondaryVisibleCount:
                    // with 5 shown and total 8, the result is 8.
                    val capped = if (bumped > total) total else bumped
                    prev.copy(secondaryVisibleCount = capped)
                }
                return Unit
            }

            16 -> {
                val idx = (p1 as Number).toLong()
                val listState = (this.receiver as MinePageViewModel).uiState
                listState.update { prev ->
                    val claimed = prev.highlightedId
                    // The id is cleared only while it still matches.
                    if (claimed != null && claimed == idx) {
                        prev.copy(highlightedId = null)
                    } else {
                        prev
                    }
                }
                return Unit
            }

            17 -> {
                val code = (p1 as Number).toLong()
                (this.receiver as MinePageViewModel).onEntryClick(code)
                return Unit
            }

            18 -> {
                val status = p1 as String
                (this.receiver as MinePageViewModel).onPrimaryAction(status)
                return Unit
            }

            19 -> {
                val err = p1 as String
                (this.receiver as MinePageViewModel).onSecondaryAction(err)
                return Unit
            }

            20 -> {
                val allowed = p1 as Boolean
                (this.receiver as MinePageViewModel).onToggle(allowed)
                return Unit
            }

            21 -> {
                @Suppress("UNCHECKED_CAST")
                val newField = p1 as Continuation<Any?>
                // The continuation arrives as the argument, and the loader's result is returned as
                // it is.
                return (this.receiver as PageLoader).load(newField)
            }

            22 -> {
                val rawValue = p1 as String
                val vm = this.receiver as PersonalProfileViewModel
                val flow = vm.profileEditor.state
                // Edits apply only while the state is editing, loaded and not saving. The nickname
                // is cut to its first 25 characters, so a 30-character paste keeps 25. Any other
                // state, including a non-editing type, is written back unchanged.
                val nextState: ProfileUiState = when (val current = flow.value) {
                    is EditingProfileState -> if (current.isEditing && !current.isSaving && current.isLoaded) {
                        current.copy(nickname = rawValue.take(25))
                    } else {
                        flow.value
                    }

                    else -> flow.value
                }
                flow.value = nextState
                return Unit
            }

            23 -> {
                @Suppress("UNCHECKED_CAST")
                val newField = p1 as Continuation<Any?>
                return (this.receiver as ContentLoader).refresh(newField)
            }

            24 -> {
                val value = (p1 as Number).toInt()
                val vm = this.receiver as SliderModel
                vm.valueState.intValue = Q1.d_2.m(value, vm.limit)
                return Unit
            }

            25 -> {
                val progress = (p1 as Number).toInt()
                val repo = (this.receiver as SettingsViewModel).repository
                // Locking on repo makes this read, compare and write one step against other code
                // that locks the same object.
                synchronized(repo) {
                    // Progress is clamped to 25..100, so 10 becomes 25 and 140 becomes 100.
                    val textSize = progress.coerceIn(25, 100)
                    val change = prefs.SettingsUpdate(textSize, 0)
                    val settingsState = repo.mutableState
                    // Preferences are written and state updated only when the change would alter
                    // the current settings, so an unchanged size causes no disk write.
                    if (change.invoke(settingsState.value) != settingsState.value) {
                        val editor = repo.prefs.edit()
                        editor.putInt("candidate_text_size", textSize)
                        editor.apply()
                        settingsState.update { change.invoke(it) }
                    }
                }
                return Unit
            }

            26 -> {
                val threshold = (p1 as Number).toInt()
                val repo = (this.receiver as SettingsViewModel).repository
                val state = repo.state.value
                // Only the threshold changes; type, sound and vibration are copied from the
                // current state.
                repo.updateFeedback(state.feedbackType, threshold, state.feedbackSound, state.feedbackVibration)
                return Unit
            }

            27 -> {
                val strokeWidth = (p1 as Number).toInt()
                val vm = this.receiver as SettingsViewModel
                val state = vm.repository.state.value
                val repo = vm.repository
                val timeoutMs = state.handwritingRecognitionMs
                synchronized(repo) {
                    val width = strokeWidth.coerceIn(0, 100)
                    val recognitionMs = timeoutMs.coerceIn(300, 1300)
                    // Width is clamped to 0..100 and the current recognition time to 300..1300.
                    // Both keys are written together whenever either clamped value differs from
                    // mutableState.
                    if (repo.mutableState.value.handwritingStrokeWidth != width ||
                        repo.mutableState.value.handwritingRecognitionMs != recognitionMs
                    ) {
                        val editor = repo.prefs.edit()
                        editor.putInt("handwriting_stroke_width", width)
                        editor.putInt("handwriting_recognition_ms", recognitionMs)
                        editor.apply()
                        repo.mutableState.update {
                            it.copy(handwritingStrokeWidth = width, handwritingRecognitionMs = recognitionMs)
                        }
                    }
                }
                return Unit
            }

            28 -> {
                val packageName = p1 as String
                val vm = this.receiver as SettingsViewModel
                val selectable = vm.selectableIds.value
                // Package names outside selectableIds are ignored; a selection uses the mode from
                // the current screen settings.
                if (selectable.contains(packageName)) {
                    val mode = vm.screenState.value.settings.selectionMode
                    vm.repository.applySelection(packageName, mode)
                }
                return Unit
            }

            else -> {
                // Every kind not matched above, including negative ones, ends here and must carry
                // a ReadingEvent with an AccessibilityReadingService receiver.
                val event = p1 as ReadingEvent
                (this.receiver as AccessibilityReadingService).handleReadingEvent(event)
                return Unit
            }
        }
    }
}
