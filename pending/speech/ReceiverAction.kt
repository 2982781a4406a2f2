/*
 * Runs one zero-argument call on an untyped receiver, chosen by kind, casting the receiver to the
 * type that branch expects. A kind paired with the wrong receiver therefore fails with
 * ClassCastException. Most branches forward to a single method. The longer ones start the
 * recognizer's recorder and arm a stop timeout, guard home data loading, advance and persist
 * membership agreement steps, and auto-confirm pending purchases. The result is whatever the
 * branch yields: usually Unit, a Boolean for kind 11, or an awaiter for kind 2.
 */
package speech

import androidx.lifecycle.viewModelScope
import com.valmetia.newime.feature.home.HomeViewModel
import com.valmetia.newime.feature.member.MemberViewModel
import com.valmetia.newime.feature.mine.MinePageViewModel
import app.action.ActionInvoker
import app.bridge.WebViewTransport
import app.io.Closeables
import app.member.DialogType
import app.speech.RecognizerState
import app.speech.TencentAsrSession
import app.speech.XunfeiRecognizer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ReceiverAction(
    /** Selects the inlined method reference and its explicit receiver. */
    private val kind: Int,
    private val receiver: Any,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> (receiver as PcmPlayer).complete()
        1 -> (receiver as Runnable).run()
        2 -> {
            val manager = receiver as SpeechSessionManager
            // The dispatched action may replace the awaiter before it is returned.
            val awaiter = Ref.ObjectRef<ResultAwaiter>()
            // Starting from the default awaiter means a value is returned even if the dispatched
            // action never sets one. The ref is read as soon as execute returns.
            awaiter.element = SessionType.defaultAwaiter
            manager.dispatcher.execute(ActionInvoker(4, manager, awaiter))
            awaiter.element
        }
        3 -> (receiver as TencentAsrSession).releaseClient()
        4 -> (receiver as XunfeiRecognizer).dispose()
        5 -> (receiver as XunfeiRecognizer).stop()
        6 -> with(receiver as XunfeiRecognizer) {
            var starting = false
            var recorderStarted: Int? = null
            var activated = false
            // Holding cleanupLock across the recorder start and the STARTING-to-ACTIVE switch
            // keeps other holders of that lock out between the two steps. stateLock is taken only
            // briefly inside.
            cleanupLock.lock()
            try {
                starting = synchronized(stateLock) { state == RecognizerState.STARTING }
                if (starting) {
                    // Turns the recorder result into a failure code or null. A return of 0 becomes
                    // null (started), a return of 5 stays 5, and a thrown exception becomes -1.
                    recorderStarted = runCatching {
                        recorder.start(
                            this::writeFrame,
                            this::emitVolume,
                            this::failRecorder,
                        )
                    }.getOrDefault(-1).takeIf { it != 0 }
                    if (recorderStarted == null) {
                        recorderOpened = true
                        activated = synchronized(stateLock) {
                            when {
                                state != RecognizerState.STARTING -> false
                                else -> {
                                    state = RecognizerState.ACTIVE
                                    true
                                }
                            }
                        }
                        // State moved away from STARTING while the recorder was opening, so the
                        // newly opened recorder is closed instead of being left running.
                        if (!activated) {
                            closeRecorder()
                        }
                    }
                }
            } finally {
                cleanupLock.unlock()
            }
            // Failure reporting and timeout scheduling both run after cleanupLock has been
            // released.
            if (starting) {
                val code = recorderStarted
                if (code != null) {
                    // startFailed is set under stateLock before fail is called with the recorder's
                    // code.
                    synchronized(stateLock) { startFailed = true }
                    fail(code, null, true)
                } else if (activated) {
                    // A null timeout means no automatic stop is scheduled.
                    val timeout = timeoutMs
                    if (timeout != null) {
                        val scheduled = runCatching {
                            session.schedule(timeout, this::stop)
                        }
                        if (scheduled.isSuccess) {
                            val source = scheduled.getOrThrow()
                            var registered = false
                            synchronized(stateLock) {
                                // The scheduled handle is kept only if the recognizer is still
                                // ACTIVE and has no source yet. Otherwise it is closed here and
                                // any close error is ignored.
                                if (state == RecognizerState.ACTIVE && audioSource == null) {
                                    audioSource = source
                                    registered = true
                                }
                            }
                            if (!registered) {
                                runCatching { Closeables.close(source) }
                            }
                        } else {
                            // A failure to schedule the stop is reported like a start failure,
                            // with code -1.
                            synchronized(stateLock) { startFailed = true }
                            fail(-1, null, true)
                        }
                    }
                }
            }
            Unit
        }
        7 -> (receiver as XunfeiRecognizer).releaseRecorder()
        8 -> (receiver as WebViewTransport).validateOrigin()
        9 -> {
            val model = receiver as HomeViewModel
            // The flag is set before the launch, so repeat calls do nothing while it stays true.
            // This branch never clears it.
            if (!model.loadingState.value) {
                model.loadingState.value = true
                model.viewModelScope.launch { model.loadHomeData() }
            }
            Unit
        }
        10 -> {
            val model = receiver as HomeViewModel
            // Profile and statistics refresh in two independent coroutines.
            model.viewModelScope.launch { model.refreshProfile() }
            model.viewModelScope.launch { model.refreshStatistics() }
            Unit
        }
        11 -> (receiver as AtomicBoolean).get()
        12 -> (receiver as MemberViewModel).resetState()
        13 -> (receiver as MemberViewModel).toggleAutoRenew()
        14 -> {
            val model = receiver as MemberViewModel
            val agreement = model.uiState.value.agreement
            // Only the UserAgreement step advances. From any other step this branch does nothing.
            if (agreement.step == DialogType.UserAgreement) {
                val nextAgreement = agreement.copy(step = DialogType.RenewalAgreement)
                model.uiState.update { state ->
                    state.copy(showExitConfirmation = true, errorMessage = null, agreement = nextAgreement)
                }
                // Proceeds with the advanced agreement after the state update, not with the old
                // snapshot.
                model.proceedWithAgreement(nextAgreement)
            }
            Unit
        }
        15 -> {
            val model = receiver as MemberViewModel
            val agreement = model.uiState.value.agreement
            if (agreement.step == DialogType.RenewalAgreement) {
                val agreedAtMillis = System.currentTimeMillis()
                val agreementVersion = agreement.agreementVersion
                // A blank version or a non-positive clock value throws IllegalArgumentException
                // before anything is written.
                require(!agreementVersion.isBlank()) { "Agreement version is blank." }
                require(agreedAtMillis > 0L) { "Agreement time is invalid." }
                // commit writes synchronously and returns whether it succeeded. The renewal
                // version and time are stored and both subscription rule keys are removed in the
                // same edit.
                val persisted = model.settingsStore.preferences.edit()
                    .putString("renewal_agreement_version", agreementVersion)
                    .putLong("renewal_agreement_agreed_at_millis", agreedAtMillis)
                    .remove("subscription_rule_version")
                    .remove("subscription_rule_confirmed_at_millis")
                    .commit()
                // On success the flow proceeds with the stored timestamp. On failure only an error
                // message is set and the agreement step stays unchanged.
                if (persisted) {
                    model.uiState.update { state ->
                        state.copy(showExitConfirmation = true, errorMessage = null)
                    }
                    model.proceedWithAgreement(agreement.copy(agreedAtMillis = agreedAtMillis))
                } else {
                    model.uiState.update { state ->
                        state.copy(errorMessage = "协议确认记录失败，请重试")
                    }
                }
            }
            Unit
        }
        16 -> (receiver as MemberViewModel).refreshPlans()
        17 -> (receiver as MemberViewModel).refreshStatus()
        18 -> {
            val model = receiver as MemberViewModel
            val state = model.uiState.value
            // Does nothing while a submission is running or when there is no pending confirmation.
            if (!state.isSubmitting) {
                val confirmation = state.pendingConfirmation
                if (confirmation != null) {
                    val nowMillis = System.currentTimeMillis()
                    if (model.canAutoConfirm(confirmation, nowMillis)) {
                        if (state.showExitConfirmation) {
                            // Confirms the purchase with the current time as agreedAtMillis.
                            model.confirmPurchase(confirmation.copy(agreedAtMillis = nowMillis))
                        } else {
                            // The update lambda rechecks the live state. If a submission has
                            // started, the exit dialog has appeared or the pending confirmation
                            // has changed since the snapshot, the state is left as it is.
                            model.uiState.update { current ->
                                if (!current.isSubmitting && !current.showExitConfirmation &&
                                    current.pendingConfirmation == confirmation
                                ) {
                                    current.copy(errorMessage = null, activeConfirmation = confirmation)
                                } else {
                                    current
                                }
                            }
                        }
                    } else {
                        // When auto-confirm is refused, the confirmation is refreshed using the
                        // same timestamp that was checked.
                        model.refreshConfirmation(confirmation, nowMillis)
                    }
                }
            }
            Unit
        }
        19 -> (receiver as MemberViewModel).refreshPlans()
        20 -> (receiver as MemberViewModel).closeDialog()
        21 -> (receiver as MemberViewModel).resetState()
        22 -> (receiver as MemberViewModel).refreshStatus()
        23 -> (receiver as MemberViewModel).toggleAutoRenew()
        24 -> { val model = receiver as MinePageViewModel; model.loginState.update { it.copy(errorMessage = null) } }
        25 -> (receiver as MinePageViewModel).cancelRequest()
        26 -> (receiver as MinePageViewModel).refresh()
        27 -> (receiver as MinePageViewModel).submitLogin()
        28 -> (receiver as MinePageViewModel).sendVerificationCode()
        else -> {
            // Handles every kind not matched above, including negative values.
            val model = receiver as MinePageViewModel
            model.loginState.update { it.copy(loginStep = 10) }
            model.viewModelScope.launch { model.loadUserInfo() }
            Unit
        }
    }
}
