/*
 * Routes a bound two-argument function reference to one of eleven behaviours chosen by the stored
 * id, each casting the bound receiver and both arguments to the types that branch expects.
 * Branches cover feedback submission, settings writes that go to preferences and are mirrored into
 * a state flow, JSON element marking, reading-request dispatch, update download, message sending
 * and three suspending calls. The suspending branches (ids 1, 9 and the default) start a coroutine
 * on the continuation passed as the second argument and return either its result or the suspension
 * marker. A receiver or argument of the wrong type for the given id fails with a
 * ClassCastException.
 */
package feature.mine.ui

import account.AccountManager
import androidx.lifecycle.viewModelScope
import com.king.app.updater.AppUpdater
import com.valmetia.newime.app.update.OfficialUpdateDownloadListener
import com.valmetia.newime.feature.mine.MinePageViewModel
import com.valmetia.newime.feature.settings.SettingsViewModel
import common.ReadingCoordinator
import common.ReadingDispatchTask
import host.MessageChannel
import host.MessageReply
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.internal.JsonElementMarker
import prefs.PointReadingApps
import prefs.PressAnimationLevel
import app.settings.backup.SettingsRepository
import sync.SyncService
import upgrade.UpdateController
import app.update.UpdateInfo
import app.update.UpdateStatus
import web.LoadMode
import web.PreloadBlock
import web.WebBridge
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl

/*
 * Bound two-argument method references; [id] selects the receiver type and the call.
 * Suspending targets receive the caller's continuation as the second argument.
 */

internal class MemberUiState(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val id: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {
    /**
     * Fire-and-forget branches return Unit, ids 4 and 6 return a Boolean, and the suspending
     * branches return whatever the started coroutine produces or the suspension marker.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (id) {
            0 -> {
                run {
                    val content = (p1 as String)
                    val contact = (p2 as String)
                    val vm = (boundReceiver as MinePageViewModel)
                    // A submission already in flight makes the call a no-op, so a double tap does
                    // not launch a second task.
                    if (vm.uiState.value.isSubmittingFeedback) return@run
                    // isBlank treats whitespace-only input such as "   " as empty, so a feedback
                    // error is set instead of launching the task.
                    if (content.isBlank()) {
                        vm.uiState.update {
                            it.copy(feedbackError = "请输入反馈内容")
                        }
                        return@run
                    }
                    // The task runs in the view model's scope, so it is cancelled along with the
                    // view model; the content is passed untrimmed.
                    vm.viewModelScope.launch { FeedbackSubmitTask(vm, content, contact).run() }
                }
                Unit
            }
            1 -> {
                run {
                    val text = (p1 as String)
                    @Suppress("UNCHECKED_CAST")
                    val continuation = (p2 as Continuation<Any?>)
                    // The member reference is started directly on the caller's continuation: if
                    // sync suspends, this returns the suspension marker and the caller is resumed
                    // later; otherwise the result comes back at once.
                    val sync: suspend (String) -> Any? = (boundReceiver as SyncService)::sync
                    sync.startCoroutineUninterceptedOrReturn(text, continuation)
                }
            }
            2 -> {
                run {
                    val volume = (p1 as Number).toInt()
                    val amplitude = (p2 as Number).toInt()
                    val repository = (boundReceiver as SettingsViewModel).repository
                    // Holding the repository lock keeps this preference write and state update
                    // together relative to the other branches that lock the same repository.
                    synchronized(repository) {
                        // Out-of-range values are clamped rather than rejected: volume 55 becomes
                        // 40 and amplitude -1 becomes 0, and only the clamped values are stored
                        // and published.
                        val vol = volume.coerceIn(0, 40)
                        val amp = amplitude.coerceIn(0, 4)
                        val editor = repository.prefs.edit()
                        editor.putInt("sound_volume", vol)
                        editor.putInt("vibration_amplitude", amp)
                        // apply writes to disk asynchronously; the state flow is updated right
                        // after without waiting for that write.
                        editor.apply()
                        repository.state.update { it.copy(soundVolume = vol, vibrationAmplitude = amp) }
                    }
                }
                Unit
            }
            3 -> {
                run {
                    val enabled = (p1 as Boolean)
                    val level = (p2 as PressAnimationLevel)
                    // The enabled flag and the level's enum name go into one editor, so both are
                    // applied together and then published to state.
                    val repository = (boundReceiver as SettingsViewModel).repository
                    synchronized(repository) {
                        val editor = repository.prefs.edit()
                        editor.putBoolean("keyboard_press_animation_enabled", enabled)
                        editor.putString("keyboard_press_animation_level", level.name)
                        editor.apply()
                        repository.state.update {
                            it.copy(pressAnimationEnabled = enabled, pressAnimationLevel = level)
                        }
                    }
                }
                Unit
            }
            4 -> {
                run {
                    val descriptor = (p1 as SerialDescriptor)
                    val index = (p2 as Number).toInt()
                    val marker = (boundReceiver as JsonElementMarker)

                    // A required element whose type is nullable may be read as null when absent
                    val next = !descriptor.isElementOptional(index) &&
                        descriptor.getElementDescriptor(index).isNullable
                    // Example: a required element of type String? gives true, so the marker
                    // records an unmarked null; an optional element or a non-nullable one gives
                    // false. The same value is returned to the caller.
                    marker.isUnmarkedNull = next
                    next
                }
            }
            5 -> {
                run {
                    val appId = (p1 as String)
                    val enabled = (p2 as Boolean)
                    val repository = (boundReceiver as SettingsRepository)
                    synchronized(repository) {
                        // An app id outside the supported set leaves both preferences and state
                        // untouched.
                        if (PointReadingApps.supported.contains(appId)) {
                            // Works on a copy of the current set; because it is a set, disabling
                            // an app twice or enabling one that was never disabled leaves the
                            // contents unchanged.
                            val disabledApps = repository.state.value.disabledPointReadingApps
                                .toMutableSet()
                            if (enabled) {
                                disabledApps.remove(appId)
                            } else {
                                disabledApps.add(appId)
                            }
                            val editor = repository.prefs.edit()
                            // Stored sorted and comma-joined, so a set holding "b" and "a" is
                            // written as "a,b" whatever the insertion order.
                            editor.putString("disabled_point_reading_apps", disabledApps.sorted().joinToString(","))
                            editor.apply()
                            repository.state.update { it.copy(disabledPointReadingApps = disabledApps) }
                        }
                    }
                }
                Unit
            }
            6 -> {
                run {
                    val pkg = (p1 as String)
                    val requestId = (p2 as Number).toLong()
                    val gate = (boundReceiver as ReadingCoordinator).gate
                    var handled = false
                    // While the gate is paused or disabled nothing is dispatched or consumed, and
                    // the result is false.
                    if (!gate.isPaused && gate.isEnabled()) {
                        val target = gate.currentTarget()
                        // Both the package name and the request id must match the gate's current
                        // target; otherwise the call returns false without consuming it.
                        if (target != null && (target.packageName == pkg && target.requestId == requestId)) {
                            val dispatcher = gate.dispatcher
                            // Positive ids go through the duplicate check, while zero or negative
                            // ids count as handled without launching any task.
                            if (requestId > 0L) {
                                // Each positive request id is dispatched at most once
                                if (requestId != dispatcher.lastRequestId && dispatcher.handledIds.add(requestId)) {
                                    // Example: id 7 twice in a row: the first call launches a task
                                    // and returns true, the second fails the check and returns
                                    // false.
                                    dispatcher.lastRequestId = requestId
                                    // An undispatched start runs the task on the calling thread up
                                    // to its first suspension before this call returns.
                                    dispatcher.scope.launch(start = CoroutineStart.UNDISPATCHED) {
                                        ReadingDispatchTask(dispatcher, requestId).run()
                                    }
                                    handled = true
                                }
                            } else {
                                handled = true
                            }
                            // The target is consumed whenever it matched, even when a repeated id
                            // was rejected and handled stays false.
                            gate.onConsumed()
                        }
                    }
                    handled
                }
            }
            7 -> {
                run {
                    val info = (p1 as UpdateInfo)
                    @Suppress("UNCHECKED_CAST")
                    val callback = (p2 as (Any?) -> Unit)
                    val handler = (boundReceiver as UpdateController).handler
                    // Only one download runs at a time: an active download is reported to the
                    // callback as FAILED and no builder is created.
                    if (AppUpdater.isDownloading()) {
                        handler.report(callback, UpdateStatus.FAILED, "更新包正在下载")
                        return@run
                    }
                    // STARTED reaches the callback before the download is built, ahead of anything
                    // the listener reports.
                    handler.report(callback, UpdateStatus.STARTED, "开始下载更新包")
                    val versionCode = info.versionCode
                    // The download shows no notification and does not install the package; the
                    // listener receives the same handler, callback and info, and the file name
                    // carries the version code.
                    AppUpdater.Builder(handler.context)
                        .setUrl(info.url)
                        .setFilename("acme-$versionCode.apk")
                        .setVersionCode(versionCode.toInt())
                        .setShowNotification(false)
                        .setInstallApk(false)
                        .setDownloadListener(OfficialUpdateDownloadListener(handler, callback, info))
                        .build()
                        .start()
                }
                Unit
            }
            // Forwards the message and its reply handler to the bound channel unchanged.
            8 -> {
                run {
                    val message = (p1 as String)
                    val reply = (p2 as MessageReply)
                    (boundReceiver as MessageChannel).send(message, reply)
                }
                Unit
            }
            9 -> {
                run {
                    val url = (p1 as String)
                    @Suppress("UNCHECKED_CAST")
                    val continuation = (p2 as Continuation<Unit>)
                    val bridge = (boundReceiver as WebBridge)
                    // The lambda fixes the load mode to preload with a fresh PreloadBlock on each
                    // call, and is then started on the caller's continuation like the sync branch.
                    val preload: suspend (String) -> Unit = { bridge.load(it, LoadMode.Preload, PreloadBlock()) }
                    preload.startCoroutineUninterceptedOrReturn(url, continuation)
                }
            }
            else -> {
                run {
                    val token = (p1 as String)
                    @Suppress("UNCHECKED_CAST")
                    val continuation = (p2 as Continuation<Any?>)
                    // The default branch covers every id other than 0 to 9 and starts the account
                    // manager's syncSession with the token on the given continuation.
                    val syncSession: suspend (String) -> Any? = (boundReceiver as AccountManager)::syncSession
                    syncSession.startCoroutineUninterceptedOrReturn(token, continuation)
                }
            }
        }
    }
}
