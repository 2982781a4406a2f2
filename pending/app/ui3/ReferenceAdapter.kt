/*
 * Routes one-argument callbacks to methods on a bound receiver, choosing the behaviour by the
 * integer kind given at construction. Each call to invoke casts the stored receiver and the
 * argument to the types that its kind expects, then runs the call or the inline logic. Most
 * branches return Unit, while the rest return the callee's result or a computed value. Receivers
 * include the settings repository, the input method service, the status bar styler, the update
 * view model, the application and the main activity. If kind, receiver type and argument type do
 * not match, the cast throws a ClassCastException.
 */
package app.ui3

import android.content.pm.PackageManager
import android.os.Process
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.config.BuildSettings
import app.dispatch.DragState
import app.dispatch.ImeUiState
import app.dispatch.InputMethod
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.dispatch.SwitchKeyboard
import app.keyboard.ui.ImeStateUtils
import pay.AlipayHelper
import app.settings.backup.InputMode2
import app.settings.backup.SettingsRepository
import app.speech.RecognitionTask
import app.statistics.StatisticUpdate
import app.statistics.StatisticWindow
import app.update.UpdateChecker
import app.update.UpdateLevel
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.PaymentReturnTracker
import com.valmetia.newime.app.UpdateViewModel
import com.valmetia.newime.app.ValmetiaNewApplication
import com.valmetia.newime.core.utils.wechat.WeChatManager
import com.valmetia.newime.core.utils.wechat.WeChatWebpageShareRequest
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import speech.FeedbackType
import speech.SpeechIntent

/**
 * A function reference that is also a one-argument function; the superclass keeps the bound
 * receiver, owner, name and signature, and only kind picks the branch in invoke.
 */
class ReferenceAdapter(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val kind: Int) :
    FunctionReference(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
        /**
         * Dispatches on kind and reads receiver from the FunctionReference base. Kinds 5, 8, 15,
         * 23, 24 and the default return a meaningful value; every other branch returns Unit after
         * its side effects.
         */
        override fun invoke(value: Any?): Any? {
            when (kind) {
                0 -> {
                    // The reading service's handler for this event does nothing.
                    return Unit
                }
                // Kinds 1 and 3 both store the consent flag, and kinds 2 and 4 both store the
                // enabled flag; a null argument fails the Boolean cast.
                1 -> {
                    (receiver as SettingsRepository).setPointReadingConsent(value as Boolean)
                    return Unit
                }
                2 -> {
                    (receiver as SettingsRepository).setPointReadingEnabled(value as Boolean)
                    return Unit
                }
                3 -> {
                    (receiver as SettingsRepository).setPointReadingConsent(value as Boolean)
                    return Unit
                }
                4 -> {
                    (receiver as SettingsRepository).setPointReadingEnabled(value as Boolean)
                    return Unit
                }
                5 -> {
                    // Returns whatever the share call returns, so the caller sees its outcome.
                    return (receiver as WeChatManager).shareWebpage(value as WeChatWebpageShareRequest)
                }
                6 -> {
                    val phraseId = value as String
                    val service = receiver as ComposeImeService
                    // Any pending deferred feedback is cancelled first, so at most one deferred
                    // dispatch is waiting at a time.
                    service.downloadJob?.cancel()
                    if (service.isInputActive) {
                        service.analyticsRecorder.dispatch(SpeechIntent(FeedbackType.IME_FEEDBACK, phraseId), null)
                    } else {
                        // The session id is captured before launching; the coroutine sends the
                        // feedback only if the id still matches, so feedback from an older input
                        // session is dropped.
                        val sessionId = service.inputSessionId.longValue
                        service.downloadJob = service.lifecycleScope.launch {
                            if (service.inputSessionId.longValue == sessionId) {
                                service.analyticsRecorder.dispatch(SpeechIntent(FeedbackType.IME_FEEDBACK, phraseId), null)
                            }
                        }
                    }
                    return Unit
                }
                7 -> {
                    // The engine lifecycle state picks which message is shown and logged;
                    // PopupContentLambda is ignored.
                    val state = value as PopupUpdateLambda
                    val service = receiver as ComposeImeService
                    when (state) {
                        PopupContentLambda -> Unit
                        EngineInitializing -> {
                            // The start time is stored so that the ready and failed branches can
                            // log elapsed milliseconds by subtracting it.
                            service.initStartedAt = SystemClock.elapsedRealtime()
                            service.setInputState(service.inputState.copy(errorMessage = "输入引擎正在初始化，请稍候"))
                            Log.i("ImeEngine", "initialize started pid=${Process.myPid()} engine=${service.engineIdentity}")
                        }
                        ApiResponse -> {
                            ComposeImeService.traceStartup("engine_ready")
                            val elapsed = SystemClock.elapsedRealtime() - service.initStartedAt
                            // Only the two engine messages set by this branch and the failed
                            // branch are cleared; any other error message stays.
                            if (service.inputState.errorMessage == "输入引擎正在初始化，请稍候" || service.inputState.errorMessage == "输入引擎初始化失败，将在下次输入时重试") {
                                service.setInputState(service.inputState.copy(errorMessage = null))
                            }
                            Log.i("ImeEngine", "initialize ready pid=${Process.myPid()} engine=${service.engineIdentity} elapsedMs=$elapsed")
                        }
                        is FailedState2 -> {
                            // The user-facing error goes to uiState only while imeState is active.
                            if (service.imeState.active) service.uiState = service.uiState.copy(error = "输入引擎暂不可用，请重试")
                            val elapsed = SystemClock.elapsedRealtime() - service.initStartedAt
                            // returnToVoice is true when the voice toolbar panel was open or the
                            // flag was already set, and handwritingRevision rises by one only in
                            // handwriting mode, e.g. revision 4 becomes 5, while other modes keep
                            // 4.
                            val current = service.inputState
                            // A fresh state keeps only the keyboard mode, the voice return flag and the handwriting revision.
                            service.setInputState(
                                ImeUiState(
                                    keyboardMode = current.keyboardMode,
                                    returnToVoice = current.toolbarPanel == PanelType.Voice || current.returnToVoice,
                                    errorMessage = "输入引擎初始化失败，将在下次输入时重试",
                                    handwritingRevision = current.handwritingRevision + if (current.keyboardMode == InputMethod.Handwriting) 1 else 0
                                )
                            )
                            // The failure cause is passed as the throwable so its stack trace
                            // reaches the log.
                            Log.e("ImeEngine", "engine failed pid=${Process.myPid()} engine=${service.engineIdentity} elapsedMs=$elapsed", state.cause)
                        }
                        PopupSemanticsLambda -> {
                            Log.i("ImeEngine", "engine released pid=${Process.myPid()} engine=${service.engineIdentity}")
                        }
                    }
                    return Unit
                }
                8 -> {
                    @Suppress("UNCHECKED_CAST")
                    val completion = value as Continuation<Unit>
                    // Passes the continuation straight through and returns the callee's result
                    // unchanged, so a suspend-style caller gets either the value or the suspension
                    // signal.
                    return (receiver as ComposeImeService).startHandwritingWhenReady(completion)
                }
                9 -> {
                    @Suppress("UNCHECKED_CAST")
                    val updates = value as List<StatisticUpdate>
                    val service = receiver as ComposeImeService
                    val loggedIn = service.isUserLoggedIn
                    val uploader = service.telemetryUploader
                    // Without a logged-in user, the buffered counts are discarded and this batch
                    // is not kept.
                    if (!loggedIn) {
                        uploader.counts.clear()
                    } else if (service.isInputActive) {
                        // While input is active, the updates go straight to userSettings instead
                        // of the uploader's buffer.
                        service.userSettings.applyUpdates(updates)
                    } else {
                        // One date is fetched for the whole batch and stamped only on TODAY
                        // updates, so they all share it; it stays null when no update is for
                        // TODAY.
                        val date = if (updates.any { it.window == StatisticWindow.TODAY }) uploader.currentDate() else null
                        val dated = updates.map { if (it.window == StatisticWindow.TODAY) it.copy(date = date) else it }
                        // Counts are keyed by the update with a unit count.
                        val keys = dated.map { it.copy(count = 1L) }
                        val counts = uploader.counts
                        val size = counts.size
                        // newKeys counts distinct keys not yet in the map; e.g. 126 stored keys
                        // plus 3 new ones gives 129, so the whole batch is dropped, while 2 new
                        // ones would fit exactly.
                        val newKeys = keys.distinct().count { !counts.containsKey(it) }
                        // At most 128 keys are kept; a batch that would exceed that is dropped.
                        if (size + newKeys <= 128) {
                            // Each update's own count is added under its unit-count key, so equal
                            // keys within one batch accumulate into one entry.
                            for ((update, key) in dated.zip(keys)) {
                                val current = counts[key] ?: 0L
                                // Saturates at Long.MAX_VALUE instead of overflowing.
                                counts[key] = if (Long.MAX_VALUE - current >= update.count) current + update.count else Long.MAX_VALUE
                            }
                        }
                    }
                    return Unit
                }
                10 -> {
                    val suggestion = value as ImeClipboardSuggestion
                    val service = receiver as ComposeImeService
                    // All four conditions must hold; otherwise the suggestion is ignored and no
                    // state changes.
                    if (service.inputViewActive && service.isInputActive && service.featureConfig.clipboard.enabled &&
                        service.settingsSource.settings.flow.value.allowsClipboardSuggestions()
                    ) {
                        service.markClipboardActivity()
                        var newState = service.imeState
                        // A suggestion is applied only when imeState is not active, its text is
                        // not blank and it differs from the current one; otherwise newState still
                        // equals imeState and the block below is skipped.
                        if (!newState.active) {
                            val text = suggestion.text
                            if (!text.isBlank() && newState.clipboardSuggestion != suggestion) {
                                newState = newState.copy(clipboardText = text, clipboardHidden = false, clipboardSuggestion = suggestion)
                            }
                        }
                        if (newState != service.imeState) {
                            // The version is bumped and any running clipboard job is cancelled
                            // before the new state is set; the old AI reply is cleared, and a new
                            // one is requested if the AI reply panel is showing.
                            service.clipboardVersion += 1L
                            service.clipboardJob?.cancel()
                            service.clipboardJob = null
                            service.imeState = newState
                            service.uiState = service.uiState.copy(aiReply = null, aiReplyLoading = false, error = null)
                            if (service.inputState.toolbarPanel == PanelType.AiReply) {
                                service.requestAiReply()
                            }
                        }
                    }
                    return Unit
                }
                11 -> {
                    @Suppress("UNCHECKED_CAST")
                    val action = value as () -> Unit
                    (receiver as ComposeImeService).requireLoginThen(action)
                    return Unit
                }
                12 -> {
                    // Non-positive heights and unchanged heights are ignored, so layout is
                    // requested only on a real change.
                    val keyboardHeight = (value as Number).toInt()
                    val styler = receiver as StatusBarStyler
                    if (keyboardHeight > 0 && styler.keyboardHeight != keyboardHeight) {
                        styler.keyboardHeight = keyboardHeight
                        // The trace section is closed in finally, so an exception from
                        // requestLayout does not leave it open.
                        Trace.beginSection("IME.KeyboardHeightRequestLayout")
                        try {
                            styler.windowProvider()?.decorView?.requestLayout()
                        } finally {
                            Trace.endSection()
                        }
                    }
                    return Unit
                }
                13 -> {
                    val amount = (value as Number).toFloat()
                    val styler = receiver as StatusBarStyler
                    // Values outside 0..1 are clamped, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0;
                    // an amount equal to the current one does nothing.
                    val clamped = amount.coerceIn(0.0f, 1.0f)
                    if (styler.scrimAmount != clamped) {
                        styler.scrimAmount = clamped
                        val visible = clamped > 0.0f
                        val windowProvider = styler.windowProvider
                        // Layout is requested only when the scrim switches between shown and
                        // hidden, not on every change of amount.
                        if (styler.scrimVisible != visible) {
                            styler.scrimVisible = visible
                            windowProvider()?.decorView?.requestLayout()
                        }
                        val window = windowProvider()
                        if (window != null) {
                            val dim = clamped.coerceIn(0.0f, 1.0f)
                            // Remember the status bar appearance before the first dim is applied.
                            if (dim > 0.0f && styler.lightStatusBars == null) {
                                styler.lightStatusBars = WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars
                            }
                            styler.dimAmount = dim
                            // Zero removes the scrim through clearScrim; a positive amount sets
                            // the window dim and adds FLAG_DIM_BEHIND while keeping the other
                            // flags.
                            if (dim == 0.0f) {
                                styler.clearScrim(window)
                            } else {
                                // The attributes object is changed and then assigned back, so that
                                // the window takes the new values.
                                val attributes = window.attributes
                                attributes.dimAmount = dim
                                attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND or attributes.flags
                                window.attributes = attributes
                            }
                        }
                    }
                    return Unit
                }
                14 -> {
                    val mode = value as InputMode2
                    val service = receiver as ComposeImeService
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    // A mode that maps to an input method switches to that keyboard; a mode with
                    // no mapping opens the voice panel instead. The RecognitionTask carries the
                    // mode and the time of the request.
                    val method = ImeStateUtils.inputMethodFor(mode)
                    service.handleCommand(
                        if (method != null) SwitchKeyboard(method, false) else OpenPanel(PanelType.Voice),
                        RecognitionTask(service, mode, elapsedRealtime)
                    )
                    return Unit
                }
                15 -> {
                    val tapGeneration = (value as Number).toLong()
                    val service = receiver as ComposeImeService
                    // Returns null when the input view is not active; the next check also returns
                    // null for a stale tap generation, a keyboard other than handwriting, or a
                    // confirm that is pending or in flight.
                    if (!service.inputViewActive) return null
                    val tracker = service.handwritingTracker
                    if (tapGeneration != tracker.current.receivedSequence || service.inputState.keyboardMode != InputMethod.Handwriting || service.imeState.confirmPending || service.imeState.confirmInFlight) return null
                    // The session id is read before the drag command so that a session change
                    // during the command can be detected.
                    val sessionState = service.inputSessionId
                    val session = sessionState.longValue
                    service.handleCommand(DragState, null)
                    val snapshot = tracker.current
                    // The snapshot is returned only if the view is still active, neither sequence
                    // nor session changed during the command, and either imeState is active or
                    // pendingTapGeneration equals the session.
                    return if (!service.inputViewActive || snapshot.receivedSequence != tapGeneration || session != sessionState.longValue || (!service.imeState.active && service.pendingTapGeneration != session)) null else snapshot
                }
                16 -> {
                    val text = value as String
                    (receiver as ComposeImeService).startManualReading(text)
                    return Unit
                }
                17 -> {
                    @Suppress("UNCHECKED_CAST")
                    val list = value as List<StatisticUpdate>
                    (receiver as StatisticsUpdater).applyUpdates(list)
                    return Unit
                }
                18 -> {
                    val expanded = value as Boolean
                    val repository = receiver as SettingsRepository
                    // Holding the repository lock keeps the stored preference and the in-memory
                    // state changing together with respect to other writers that lock the
                    // repository.
                    synchronized(repository) {
                        repository.updateBooleanSetting("handwriting_expanded", expanded) { it.copy(handwritingExpanded = expanded) }
                    }
                    return Unit
                }
                19 -> {
                    val enabled = value as Boolean
                    val repository = receiver as SettingsRepository
                    synchronized(repository) {
                        // apply writes the preference asynchronously, while the in-memory settings
                        // flow is updated right away under the same lock.
                        val editor = repository.preferences.edit()
                        editor.putBoolean("ime_feedback", enabled)
                        editor.apply()
                        repository.settingsState.update { it.copy(imeFeedback = enabled) }
                    }
                    return Unit
                }
                20 -> {
                    val mode = value as InputMode2
                    (receiver as SettingsRepository).setDefaultKeyboard(mode)
                    return Unit
                }
                21 -> {
                    val transactionId = value as String
                    (receiver as PaymentReturnTracker).complete(transactionId)
                    return Unit
                }
                22 -> {
                    // The notice is cleared only if its id matches, so dismissing an older notice
                    // leaves a newer one in place.
                    val dismissedId = (value as Number).toLong()
                    (receiver as UpdateViewModel).let { viewModel ->
                        viewModel.uiState.update { state ->
                            if (state.notice?.noticeId == dismissedId) state.copy(notice = null) else state
                        }
                    }
                    return Unit
                }
                23 -> {
                    val action = value as String
                    val application = receiver as ValmetiaNewApplication
                    // Returns false when payment is unsupported, before any payment SDK is
                    // touched.
                    if (!application.isPaymentSupported()) return false
                    val config = application.services.paymentConfig
                    // runCatching turns any failure, including a failed cast of the build setting,
                    // into false after it is logged.
                    val result = runCatching {
                        val channels = config.channels
                        // Tells whether the payment action may go on; the Alipay SDK is set up on first use.
                        when (action) {
                            "ALIPAY_APP_SIGN", "ALIPAY_APP" -> {
                                if (channels.alipayEnabled) {
                                    // The app id is trimmed of surrounding whitespace before
                                    // initialization.
                                    AlipayHelper.initialize(application, (BuildSettings.value("IME_ALIPAY_APP_ID") as String).trim())
                                    true
                                } else {
                                    false
                                }
                            }
                            "WECHAT_ENTRUST_APP_SIGN", "WECHAT_ENTRUST_PAY_SIGN", "WECHAT_APP" ->
                                channels.wechatEnabled && application.isWeChatInstalled()
                            "ALIPAY_PAGE_SIGN" -> true
                            "ALIPAY_AI_SUBSCRIPTION" -> channels.alipayEnabled
                            else -> false
                        }
                    }
                    val error = result.exceptionOrNull()
                    if (error != null) {
                        Log.w("ValmetiaNewApplication", "支付 SDK 按用户操作初始化失败", error)
                    }
                    return result.getOrDefault(false)
                }
                24 -> {
                    val request = value as AutoBroadcastRequest
                    return (receiver as AutomaticAnnouncementSession).submit(request)
                }
                25 -> {
                    val enabled = value as Boolean
                    val activity = receiver as MainActivity
                    val application = activity.application as ValmetiaNewApplication
                    val granted = ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED
                    // Turning the toggle off always disables contacts; turning it on enables them
                    // if READ_CONTACTS is granted and otherwise requests the permission.
                    val action = if (!enabled) ContactsToggleAction.DISABLE_AND_CLEAR
                        else if (granted) ContactsToggleAction.ENABLE_AND_REFRESH
                        else ContactsToggleAction.REQUEST_PERMISSION
                    when (action) {
                        ContactsToggleAction.REQUEST_PERMISSION -> {
                            // The resume source is set to ACTIVITY_RETURN before the permission
                            // request is launched.
                            activity.screenState = activity.screenState.copy(resumeSource = ResumeSource.ACTIVITY_RETURN)
                            activity.contactsPermissionLauncher.launch("android.permission.READ_CONTACTS")
                        }
                        ContactsToggleAction.ENABLE_AND_REFRESH -> application.setContactsEnabled(true)
                        ContactsToggleAction.DISABLE_AND_CLEAR -> application.setContactsEnabled(false)
                    }
                    return Unit
                }
                26 -> {
                    val enabled = value as Boolean
                    (receiver as UpdateViewModel).setUpdateCheckEnabled(enabled)
                    return Unit
                }
                27 -> {
                    val source = value as UpdateCheckSource
                    (receiver as UpdateViewModel).let { viewModel ->
                        val state = viewModel.uiState.value
                        // The dialog is hidden unless the update is forced or an action is
                        // running; a passive check hides it only when an update is available.
                        if (state.update?.updateLevel != UpdateLevel.FORCE && !state.isActionInProgress && (source != UpdateCheckSource.PASSIVE || state.isUpdateAvailable)) {
                            viewModel.uiState.update { it.copy(dialogVisible = false) }
                        }
                    }
                    return Unit
                }
                28 -> {
                    val record = value as String
                    val store = receiver as TaskRecordStore
                    val editor = store.preferences.edit()
                    // The stored value is the store's prefix followed by the record and replaces
                    // any earlier value under the key; commit writes synchronously.
                    editor.putString(store.key, "${store.prefix}$record")
                    editor.commit()
                    return Unit
                }
                else -> {
                    // Every kind above 28 falls here as the update check; the continuation is
                    // passed on and the callee's result returned.
                    @Suppress("UNCHECKED_CAST")
                    val callback = value as Continuation<Any?>
                    return (receiver as UpdateChecker).checkUpdate(callback)
                }
            }
        }
}
