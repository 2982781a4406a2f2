/*
 * Runs one of many small deferred actions, picked by tag, and casts receiver and argument to the
 * types that branch expects. The actions cover speech provider state and engine swapping, dialog
 * window setup, web bridge origin changes and Compose keyboard callbacks. Tag 6 builds a tag 5
 * instance of this same class and submits it to the session manager's executor, so an engine swap
 * happens in two steps on different threads. Tag 4 hands its result back through a Ref.ObjectRef
 * that the caller reads once the task has run. Any tag not matched from 0 to 28 falls through to
 * the settings menu branch.
 */
package D3

import app.keyboard.ui.settingsMenuEvent

import android.view.View
import android.view.Window
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.speech.AsrConfigs
import app.speech.AudioCapture
import asr.NuiClient
import app.speech.SpeechSession
import app.speech.RecognitionListener
import app.speech.VendorConnector
import app.speech.XunfeiRecognizer
import app.bridge.BridgePage
import app.bridge.OriginPolicy
import app.bridge.WebViewTransport
import com.alibaba.idst.nui.Constants
import com.valmetia.newime.feature.home.HomeViewModel
import config.FidelitySwitchUpdater
import app.config2.KeyboardSettingsMenuItem
import app.config2.PhraseGroupConfig
import app.config2.ThemeSkinConfig
import app.ui2.DialogPosition
import app.dispatch.ChoiceAction
import app.dispatch.InputMethod
import app.dispatch.OpenAppEvent
import dispatch.OpenMemberPage
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.SidebarKind
import app.keyboard.ui.GridKeySpec
import app.keyboard.ui.HandwritingActionSpec
import app.keyboard.ui.ItemSelectionState
import app.keyboard.ui.KeyboardEnterKey
import app.keyboard.ui.KeyboardFeedbackHelper
import app.keyboard.ui.KeyboardModeOption
import app.keyboard.ui.KeyboardRuntimeConfig
import app.keyboard.ui.KeyboardWeeklyPanel
import keyboard.LoadState
import app.keyboard.ui.LoadedSkinVisualAssets
import app.keyboard.ui.ShiftState
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.settings.backup.InputMode2
import app.settings.backup.SettingsTransform
import app.skin2.SkinPackageLoader
import speech.ActiveAttempt
import speech.AuthorizationRefreshRequired
import speech.AwaitStatus
import speech.CallbackAdapter
import speech.CloudProviderConfig
import speech.CloudSpeechService
import speech.CloudTtsEngine
import speech.Completed
import speech.CompositeWaiter
import speech.DoubaoWebSocketCredentials
import speech.Error
import speech.FutureResult
import speech.ImeRequest
import speech.ImeSessionHolder
import speech.ManagerId
import speech.ProviderResult
import speech.ProviderState
import speech.RecognitionEngine
import speech.SerialExecutor2
import speech.ShowBlockReason
import speech.SpeechManager
import speech.SpeechProviderSession
import speech.SpeechSessionManager
import speech.SpeechSupport
import speech.Started
import speech.Stopped
import speech.UploadRecord
import speech.VolcengineTtsConfiguration
import speech.XunfeiTtsConfiguration
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Nothing is checked when an instance is built, so a receiver or argument of the wrong type for
 * its tag fails with ClassCastException only when invoke runs.
 */
class o_2(
    val tag: Int,
    val receiver: Any?,
    val argument: Any?
) : Function0<Any?> {
    /**
     * Most branches return Unit. Tag 0 returns whatever q.b gives, and tag 16 returns null when it
     * has no action to run.
     */
    override fun invoke(): Any? {
        when (this.tag) {
            0 -> return (receiver as q).b(argument as String)
            1 -> {
                (receiver as CloudTtsEngine).finishSession(argument as UploadRecord, false)
                return Unit
            }
            2 -> {
                // Waiting with Long.MAX_VALUE blocks the calling thread until the future settles.
                // Any status other than COMPLETED marks the provider session unavailable.
                if ((receiver as FutureResult).await(Long.MAX_VALUE) != AwaitStatus.COMPLETED) {
                    (argument as SpeechProviderSession).markUnavailable()
                }
                return Unit
            }
            // Applies one provider update under the session lock and picks at most one event to
            // dispatch. A CLOSED session ignores every update.
            3 -> {
                var event: Any? = null
                run l1@{
                    val session = receiver as SpeechProviderSession
                    val update = argument
                    synchronized(session.lock) {
                        val state = session.state
                        // Returning from the labelled run skips both the state change and the
                        // dispatch below.
                        if (state == ProviderState.CLOSED) return@l1
                        if (update !is ProviderResult) {
                            if (update is Completed) { // If the argument is Completed
                                // Completed, Error and Stopped all go through finishRequest, and
                                // its result, which may be null, becomes the event.
                                event = session.finishRequest(update.attemptId, update)
                            } else if (update is Error) { // If the argument is Error
                                event = session.finishRequest(update.attemptId, update)
                            } else if (update !is Stopped) {
                                if (update is Started) { // If the argument is Started
                                    val attemptId = update.attemptId
                                    val started: ShowBlockReason = Started(attemptId)
                                    // A Started update is forwarded only while the provider is
                                    // READY and the attempt id matches activeRequestId, so starts
                                    // from older attempts are dropped.
                                    if (state == ProviderState.READY) {
                                        if (session.activeRequestId == attemptId) {
                                            event = started
                                        }
                                    }
                                } else {
                                    // Any update type not handled above throws
                                    // NoWhenBranchMatchedException out of the synchronized block.
                                    if (update !is AuthorizationRefreshRequired) {
                                        throw NoWhenBranchMatchedException()
                                    }
                                    event = update
                                }
                            } else {
                                event = session.finishRequest(update.attemptId, update)
                            }
                        } else { // If the argument is ProviderResult
                            // Ordinals 2 and 3 both map to UNAVAILABLE, so either of those
                            // statuses leaves the provider in the same state.
                            val next: ProviderState = when (update.status.ordinal) {
                                0 -> ProviderState.INITIALIZING
                                1 -> ProviderState.READY
                                2 -> ProviderState.UNAVAILABLE
                                3 -> ProviderState.UNAVAILABLE
                                else -> throw NoWhenBranchMatchedException()
                            }
                            val current = session.state
                            val unavailable: ProviderState = ProviderState.UNAVAILABLE
                            // Once unavailable, only another unavailable update is accepted
                            if (current != unavailable || next == unavailable) {
                                session.state = next
                                if (next == unavailable) {
                                    // With activeRequestId cleared, later Started updates fail the
                                    // id check above until a new request is set.
                                    session.activeRequestId = null
                                }
                                event = update
                            }
                        }
                    }
                    // The event is dispatched after the lock is released, so listeners do not run
                    // while session.lock is held.
                    if (event != null) {
                        session.dispatchEvent(event as ShowBlockReason)
                    }
                }
                return Unit
            }
            // Winds up pending work. It filters pendingResults, aborts the current attempt and
            // queues its result, then stores a waiter over everything pending in the ObjectRef.
            // When the manager is closed, the ref is left unchanged.
            4 -> {
                val manager = receiver as SpeechSessionManager
                if (!manager.closed) {
                    val filter = SettingsTransform(17)
                    val pending = manager.pendingResults
                    g3.y_2.K(pending, filter)
                    // The aborted attempt's result is queued before the snapshot is taken, so the
                    // waiter below includes it.
                    val aborted = manager.abortCurrent()
                    if (aborted != null) {
                        manager.fetchAndQueueResult(aborted)
                    }
                    val snapshot = g3.s.y0(pending)
                    val results = g3.s.R(snapshot)
                    // An empty list gives the shared SpeechSupport.completedResult instead of a
                    // CompositeWaiter with nothing to wait on.
                    val result = if (results.isEmpty()) {
                        SpeechSupport.completedResult
                    } else {
                        CompositeWaiter(results)
                    }
                    (argument as Ref.ObjectRef<Any?>).element = result
                    // State is published only after the ref holds its result.
                    manager.publishState()
                }
                return Unit
            }
            // Installs a provider built by tag 6. Once the manager is closed, the new provider is
            // shut down and nothing else changes. runCatching discards shutdown exceptions, so a
            // failing provider cannot stop the swap.
            5 -> {
                val manager = receiver as SpeechSessionManager
                val closed = manager.closed
                val provider = argument as SpeechProviderSession?
                if (closed) {
                    if (provider != null) {
                        runCatching { provider.shutdown() }
                    }
                } else {
                    if (provider != null) {
                        val current = manager.currentSession
                        // While a CLOUD session is running, the new provider is parked as
                        // pendingEngine, replacing and shutting down any provider parked earlier.
                        // It returns before setEngine and processQueue.
                        if ((current?.managerId) == ManagerId.CLOUD) {
                            val previous: SpeechProviderSession? = manager.pendingEngine
                            if (previous != null) {
                                runCatching { previous.shutdown() }
                            }
                            manager.pendingEngine = provider
                            manager.pendingReset = false
                            return Unit
                        }
                    }
                    // This path runs with no provider, or when the current session is not CLOUD.
                    // Any parked engine is discarded, the provider (which may be null) is set
                    // directly, and the queue is processed.
                    val previous: SpeechProviderSession? = manager.pendingEngine
                    if (previous != null) {
                        runCatching { previous.shutdown() }
                    }
                    manager.pendingEngine = null
                    manager.pendingReset = false
                    manager.setEngine(provider)
                    manager.processQueue()
                }
                return Unit
            }
            // Rebuilds the cloud provider only when the normalized configs differ from
            // holder.configs, so an equal list leaves the existing engines alone. Each config
            // becomes one engine, and an unknown config type throws NoWhenBranchMatchedException.
            6 -> {
                val holder = receiver as ImeSessionHolder
                val configs = SpeechSupport.normalizeConfigs(argument as List<*>)
                if (configs != holder.configs) {
                    holder.configs = configs
                    // A Volcengine config becomes a CloudTtsEngine whose credentials get an empty
                    // second value, and a Xunfei config becomes a SpeechManager.
                    val engines = ArrayList<RecognitionEngine>(g3.t.A(configs, 10))
                    for (item in configs) {
                        val config = item as CloudProviderConfig
                        val created: RecognitionEngine = when (config) {
                            is VolcengineTtsConfiguration -> CloudTtsEngine(
                                DoubaoWebSocketCredentials(config.apiKey, ""),
                                config.speakers, holder.callbackAdapter as CallbackAdapter
                            )
                            is XunfeiTtsConfiguration -> SpeechManager(config)
                            else -> throw NoWhenBranchMatchedException()
                        }
                        engines.add(created)
                    }
                    // No engines gives a null provider, one engine is used as is, and more are
                    // combined. For example, one Volcengine and one Xunfei config give a
                    // CloudSpeechService over both engines.
                    val engine: RecognitionEngine? = when (engines.size) {
                        0 -> null
                        1 -> g3.s.n0(engines) as RecognitionEngine
                        else -> CloudSpeechService(engines)
                    }
                    var provider: SpeechProviderSession? = null
                    if (engine != null) {
                        provider = SpeechProviderSession(engine, SerialExecutor2("CloudSpeechProvider"), holder.request as ImeRequest)
                    }
                    val manager = holder.sessionManager as SpeechSessionManager
                    if (provider != null) {
                        val cloud: ManagerId = ManagerId.CLOUD
                        // A provider whose managerId is not CLOUD throws IllegalArgumentException
                        // before anything is submitted.
                        if (provider.managerId != cloud) {
                            throw IllegalArgumentException("Failed requirement.")
                        }
                    }
                    // The swap runs as a tag 5 task on manager.executor, not on this thread. A
                    // null provider is still submitted, and that clears the manager's engine.
                    val task = o_2(5, manager, provider)
                    manager.executor.submit(task)
                }
                return Unit
            }
            7 -> {
                (receiver as SpeechManager).releaseSession(argument as ActiveAttempt, true)
                return Unit
            }
            8 -> {
                // The window may be null, so each call is null-safe. The status bar color is set
                // to 0 whatever the position.
                val window = receiver as Window?
                window?.setStatusBarColor(0)
                val bottom = DialogPosition.BOTTOM
                if (argument == bottom) {
                    // Bottom dialogs fill the width and drop the light status bar flag
                    window?.setGravity(80)
                    window?.setLayout(-1, -2)
                    if (window != null) {
                        val decorView: View? = window.decorView
                        if (decorView != null) {
                            // Masking with the inverted flag clears only the light status bar bit
                            // and keeps every other visibility flag.
                            decorView.systemUiVisibility =
                                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        }
                    }
                }
                return Unit
            }
            9 -> {
                (receiver as SpeechSession).start(argument as RecognitionListener)
                return Unit
            }
            10 -> {
                // countDown sits in finally, so a thread waiting on the latch is released even
                // when releaseRecorder throws.
                val recognizer = receiver as XunfeiRecognizer
                val latch = argument as CountDownLatch
                try {
                    recognizer.releaseRecorder()
                } finally {
                    latch.countDown()
                }
                return Unit
            }
            11 -> {
                val connector = receiver as VendorConnector
                val call = argument
                synchronized(connector.lock) {
                    // The identity check clears activeCall only if this call is still the active
                    // one, so a newer call set in the meantime survives.
                    if (connector.activeCall === call) {
                        connector.activeCall = null
                    }
                }
                return Unit
            }
            // Rebuilds the bridge page for a new origin. The old page is always disposed and
            // cleared first. A new page is created only for an origin the current policy allows,
            // so a null or rejected origin leaves both page and origin null. A disposed transport
            // ignores the call.
            12 -> {
                val transport = receiver as WebViewTransport
                var origin = argument as String?
                if (!transport.disposed) {
                    val previousPage: BridgePage? = transport.page
                    previousPage?.dispose()
                    transport.page = null
                    val policy: OriginPolicy? = transport.currentPolicy()
                    if (origin != null) {
                        if (policy == null || !policy.isAllowed(origin)) {
                            origin = null
                        }
                        var allowed: String? = null
                        if (origin != null && policy != null) {
                            // The stored origin is the value from OriginPolicy.toOrigin, not the
                            // raw string that was passed in.
                            allowed = OriginPolicy.toOrigin(origin)
                        }
                        origin = allowed
                    }
                    transport.origin = origin
                    if (origin != null) {
                        // The new page gets the transport's host and handlers, plus a bound
                        // reference to availabilityError.
                        transport.page = BridgePage(origin, transport.host, transport.handlers, transport::availabilityError)
                    }
                }
                return Unit
            }
            13 -> {
                (receiver as (PhraseGroupConfig) -> Unit).invoke(argument as PhraseGroupConfig)
                return Unit
            }
            14 -> {
                (receiver as HomeViewModel).messageState.j(null)
                (argument as MutableState<Any?>).value = null
                return Unit
            }
            15 -> {
                (receiver as HomeViewModel).onSkinAction(argument as ThemeSkinConfig)
                return Unit
            }
            16 -> {
                // The action is read from State when invoke runs, so the latest value is used. A
                // null action returns null and gives no feedback.
                val action = (receiver as State<*>).value as (() -> Unit)?
                return if (action != null) {
                    KeyboardFeedbackHelper.commitWithFeedback(argument as KeyboardFeedbackHelper, null, action, 3)
                    Unit
                } else {
                    null
                }
            }
            17 -> {
                // The callback gets only the option's mode, not the option itself.
                val mode = (argument as KeyboardModeOption).mode
                (receiver as (InputMode2) -> Unit).invoke(mode)
                return Unit
            }
            18 -> {
                (argument as MutableState<Any?>).value = receiver
                return Unit
            }
            19 -> {
                val selection = receiver as ItemSelectionState
                val item = argument as FidelitySwitchUpdater
                // Selection is replaced outright, with no comparison to the current item.
                selection.selectedItem.value = item
                return Unit
            }
            20 -> {
                val action = (argument as KeyboardEnterKey).action
                (receiver as (ChoiceAction) -> Unit).invoke(action)
                return Unit
            }
            21 -> {
                val english: InputMethod = InputMethod.English
                // Applies only to English input. A one-shot uppercase goes back to Lowercase, and
                // any other shift state is kept unchanged.
                if (receiver == english) {
                    val shiftState = argument as MutableState<ShiftState>
                    val value = shiftState.value
                    shiftState.value = if (value == ShiftState.UppercaseOnce) ShiftState.Lowercase else value
                }
                return Unit
            }
            22 -> {
                val action = (argument as HandwritingActionSpec).action
                (receiver as (ChoiceAction) -> Unit).invoke(action)
                return Unit
            }
            23 -> {
                val input = (argument as GridKeySpec).input
                (receiver as (String) -> Unit).invoke(input)
                return Unit
            }
            24 -> {
                // Emits a Cancel paired with the given press. tryEmit does not suspend, and its
                // Boolean result is ignored.
                val cancel = PressInteraction.Cancel(argument as PressInteraction.Press)
                (receiver as MutableInteractionSource).tryEmit(cancel)
                return Unit
            }
            25 -> {
                val panel = receiver as KeyboardWeeklyPanel
                panel.showing = false
                val state = argument as MutableState<KeyboardWeeklyPanel?>
                // The state is cleared only if it still holds this same panel, so a panel shown
                // after this one is not hidden by it.
                if (state.value === panel) {
                    state.value = null
                }
                return Unit
            }
            26 -> {
                // A null action means the callback is not called.
                val action = receiver as ChoiceAction?
                if (action != null) {
                    (argument as (ChoiceAction) -> Unit).invoke(action)
                }
                return Unit
            }
            27 -> {
                val config = argument as KeyboardRuntimeConfig
                // With quickMemberEnabled the member panel opens as a keyboard panel, and
                // otherwise the OpenMemberPage object is sent.
                val action: Any = if (config.quickMemberEnabled) {
                    OpenPanel(PanelType.Member)
                } else {
                    OpenMemberPage
                }
                (receiver as (Any) -> Unit).invoke(action)
                return Unit
            }
            28 -> {
                // Only the load state of the skin assets is passed on.
                val state = (argument as LoadedSkinVisualAssets).state
                (receiver as (LoadState) -> Unit).invoke(state)
                return Unit
            }
            else -> {
                // Every tag not matched above, including negative ones, ends up here. The event
                // from settingsMenuEvent reaches the callback only when it is non-null.
                val action = (receiver as KeyboardSettingsMenuItem).action
                var event: Any? = null
                when (action) {
                    else -> event = settingsMenuEvent(action)
                }
                return if (event != null) {
                    (argument as (Any) -> Unit).invoke(event)
                    Unit
                } else {
                    Unit
                }
            }
        }
    }
}
