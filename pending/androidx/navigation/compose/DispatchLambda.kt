/*
 * Runs one of several small callbacks through a single Function1, chosen by the integer `kind`,
 * with `target` and `capture` as the two values each callback needs. Calls pass through navigation
 * option setup, IME text commits, settings writes, Compose disposable and lifecycle effects,
 * announcement building, and a database insert. Several kinds register an observer or resource and
 * undo it in the effect scope's dispose hook, so the effect's lifetime bounds the registration.
 * Each branch casts its inputs directly, so the constructor caller must pair `kind` with matching
 * value types.
 */
package androidx.navigation.compose

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.Settings
import android.util.Size
import android.view.SurfaceView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.room.PopUpToRoute
import androidx.sqlite.SQLiteConnection
import app.ads.AdController
import app.ads.AdPlacement
import app.config2.AppAnnouncementConfig
import app.config2.BuiltInLinks
import app.config2.findLink
import app.coroutines.scope.InvalidModeException
import app.coroutines.scope.ReplaceSession
import app.dispatch.ImeEngineResult
import app.dispatch.KeyType
import app.input.InputConnectionAction
import app.keyboard.ui.AsrProvider
import app.runtime.ConfigFlow
import app.settings.backup.AsrEngine
import app.settings.backup.SettingsRepository
import app.settings.backup.UserSettings
import app.statistics.StatisticsBucketEntity
import app.statistics.StatisticsBucketRepository
import app.text.joinTitleAndMessage
import app.ui2.ClosableResource
import app.ui2.FeedbackState
import app.ui2.LifecycleDispatcher
import app.ui2.UiAnnouncement
import app.ui3.AiReplyRequestIdentity
import app.ui3.AutoBroadcastRequest
import app.ui3.CameraSurfaceCallback
import app.ui3.DelayedHandlerTask
import app.ui3.DispatchWork
import app.ui3.IdleLauncher
import app.ui3.ImeGuidanceState
import app.ui3.InputMethodObserver
import app.ui3.OpenWebAction
import app.ui3.SelectionTimer
import app.ui3.TopLevelNavigationDecision
import app.ui3.TrustedWebViewHolder
import app.ui3.WebRoutePayload
import app.ui3.commitEditorText
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.UpdateViewModel

// Shared body for several one-argument lambdas: `kind` picks the body, `target` and `capture` are its captured values.
class DispatchLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val capture: Any?,
) : Function1<Any?, Any?> {

    /**
     * Pins kind 12 and stores the holder as `target` and the owner as `capture`, the reverse of
     * the parameter order, which is how branch 12 reads them back.
     */
    constructor(lifecycleOwner: LifecycleOwner, holder: TrustedWebViewHolder) : this(12, holder, lifecycleOwner)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> bindLifecycleOwner(target as NavHostController, capture as LifecycleOwner, p1 as DisposableEffectScope)
        1 -> {
            val builder = p1 as NavOptionsBuilder
            // A null destination throws IllegalArgumentException here, before the builder is
            // changed at all.
            val destination = requireNotNull(target as NavDestination?)
            val decision = capture as TopLevelNavigationDecision
            // Pops back to the destination's id, and the two flags keep a single top copy and
            // restore saved state for the route being opened.
            builder.popUpTo(destination.id, PopUpToRoute(decision, 6))
            builder.launchSingleTop = true
            builder.restoreState = true
            Unit
        }
        2 -> {
            val settings = target as UserSettings
            val openWeb = capture as OpenWebAction
            val label = p1 as String
            // The settings flag picks exact lookup or the default-list search; when neither finds
            // the label, nothing is opened.
            val link = if (settings.exactLinkMatch) {
                BuiltInLinks.find(label)
            } else {
                findLink(label, BuiltInLinks.defaults)
            }
            if (link != null) {
                openWeb.invoke(WebRoutePayload.of(link.url, link.title))
            }
            Unit
        }
        3 -> {
            val work = capture as DispatchWork
            (target as DelayedHandlerTask).onAttemptDone(work.token, work.attempt, p1 as Boolean)
            Unit
        }
        4 -> {
            val keyType = capture as KeyType
            val committedText = p1 as String
            val service = target as ComposeImeService
            // With no input connection the branch returns false without committing, otherwise it
            // returns whatever commitEditorText returns.
            val inputConnection = service.currentInputConnection
            if (inputConnection != null) {
                Trace.beginSection("IME.EditorCommit")
                try {
                    commitEditorText(
                        committedText,
                        keyType,
                        service.settingsManager().store.settings.value.commitOptions,
                        InputConnectionAction(inputConnection, 24),
                    )
                } finally {
                    // Ending in finally keeps the trace section balanced even if the commit
                    // throws.
                    Trace.endSection()
                }
            } else {
                false
            }
        }
        5 -> {
            val replies = p1 as List<String>
            val service = target as ComposeImeService
            // Replies for a request that is no longer current are dropped, and a match replaces
            // only `aiReplies` in a copy of the UI state.
            if (service.isCurrentRequest(capture as AiReplyRequestIdentity)) {
                service.applyUiState(service.currentUiState().copy(aiReplies = replies))
            }
            Unit
        }
        6 -> {
            val guidance = target as ImeGuidanceState
            val key = capture as String
            val done = p1 as Boolean
            synchronized(guidance) {
                // `remove` is true only while the key is still pending, so each pending key is
                // written at most once and only when `done` is true. The lock keeps a concurrent
                // callback from persisting the same key twice.
                if (guidance.pendingKeys.remove(key) && done) {
                    guidance.preferences.sharedPreferences.edit().putBoolean(key, true).commit()
                }
            }
            Unit
        }
        7 -> {
            val result = p1 as ImeEngineResult
            if ((target as SelectionTimer).isCurrent(result.requestId)) {
                (capture as Function1<Any?, Any?>).invoke(result)
            }
            Unit
        }
        8 -> {
            // The mapping goes by ordinal, so reordering AsrProvider changes which engine is
            // stored, and any ordinal above 3 throws InvalidModeException.
            val engine = when ((p1 as AsrProvider).ordinal) {
                0 -> AsrEngine.XUNFEI_ASR
                1 -> AsrEngine.XUNFEI_RTASR
                2 -> AsrEngine.TENCENT_ASR
                3 -> AsrEngine.ALIYUN_NUI_ASR
                else -> throw InvalidModeException()
            }
            (target as SettingsRepository).setVoiceInput(capture as String, engine)
            Unit
        }
        9 -> {
            val error = p1 as Throwable
            val session = capture as ReplaceSession
            val activity = target as MainActivity
            // The error and session are handed to the UI thread rather than handled on the calling
            // thread.
            activity.runOnUiThread(ConfigFlow(9, activity, session, error))
            Unit
        }
        10 -> {
            val context = p1 as Context
            val view = SurfaceView(context)
            val size = target as Size
            // Fixes the surface buffer to the given size, and the callback gets the same size and
            // state. The view itself is the return value.
            view.holder.setFixedSize(size.width, size.height)
            val surfaceState = capture as MutableState<SurfaceView?>
            view.holder.addCallback(CameraSurfaceCallback(size, surfaceState))
            view
        }
        11 -> {
            val scope = p1 as DisposableEffectScope
            // A main-looper handler means observer callbacks are delivered on the main thread.
            val handler = Handler(Looper.getMainLooper())
            val enabledState = capture as MutableState<Boolean>
            val context = target as Context
            val observer = InputMethodObserver(context, enabledState, handler)
            val contentResolver = context.contentResolver
            // Both settings URIs share one observer, so the single unregister on dispose removes
            // both registrations.
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("enabled_input_methods"), false, observer)
            contentResolver.registerContentObserver(Settings.Secure.getUriFor("default_input_method"), false, observer)
            scope.onDispose { contentResolver.unregisterContentObserver(observer) }
        }
        12 -> {
            val scope = p1 as DisposableEffectScope
            val holder = target as TrustedWebViewHolder
            val observer = LifecycleDispatcher(holder, 3)
            val lifecycleOwner = capture as LifecycleOwner
            lifecycleOwner.lifecycle.addObserver(observer)
            // The observer is removed before the holder is destroyed, so no lifecycle event
            // reaches a destroyed holder.
            scope.onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
                holder.destroy()
            }
        }
        13 -> {
            val announcement = p1 as UiAnnouncement
            // Dialog status comes from the raw placement. Dialogs default to zero delay and
            // duration and get no dedupe key.
            val isDialog = announcement.placement.startsWith("dialog.")
            val config = target as AppAnnouncementConfig
            val placement = announcement.placement.takeUnless { it.isBlank() }
            val request: AutoBroadcastRequest? = run {
                // A blank placement or a title that is blank after trimming yields no request,
                // while the message is optional.
                if (placement == null) return@run null
                val title = announcement.title?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                val message = announcement.message?.trim()?.takeIf { it.isNotEmpty() }
                val template = config.templates[placement]
                val text: String
                if (template == null) {
                    text = joinTitleAndMessage(title, message)
                } else {
                    val pattern = template.text
                    // For title "Hi" with message null, "{title}: {body}" uses the body, so
                    // `filled` stays null and no request is built. "{title}!" with message "x"
                    // fills to "Hi!" and is then joined with "x". A template with an unknown
                    // placeholder such as "{name}" keeps a brace and is rejected.
                    val usesBody = pattern.contains("{body}") || pattern.contains("{message}")
                    var filled: String? = null
                    if (!usesBody || message != null) {
                        filled = pattern.replace("{title}", title)
                            .replace("{body}", message ?: "")
                            .replace("{message}", message ?: "")
                            .trim()
                        // A leftover brace means the template had a placeholder that was not filled.
                        if (filled.isEmpty() || filled.contains('{') || filled.contains('}')) {
                            filled = null
                        } else if (!usesBody) {
                            filled = joinTitleAndMessage(filled, message)
                        }
                    }
                    text = filled ?: return@run null
                }
                val display = config.display
                var delay = if (isDialog) 0 else display.defaultDelay
                var duration = if (isDialog) 0 else display.defaultDuration
                // Template values override the defaults even for dialogs, and negatives are
                // clamped to 0 before widening to Long.
                template?.delay?.let { delay = it }
                template?.duration?.let { duration = it }
                AutoBroadcastRequest(
                    text,
                    delay.coerceAtLeast(0).toLong(),
                    duration.coerceAtLeast(0).toLong(),
                    display.autoDismiss,
                    display.dismissOnTap,
                    announcement.pinned,
                    if (isDialog) null else "tab:$placement:$title",
                )
            }
            // The capture callback runs only when a request exists. A null return or no request
            // yields ClosableResource(2), so the result is never null.
            val closeable = request?.let { (capture as Function1<Any?, Any?>).invoke(it) as AutoCloseable? }
            closeable ?: ClosableResource(2)
        }
        14 -> {
            val viewModel = target as UpdateViewModel
            val session = capture as ReplaceSession
            synchronized(viewModel) {
                // The identity check clears state only if this session is still the active one, so
                // a newer session set meanwhile is left alone.
                if (viewModel.activeSession === session) {
                    viewModel.activeSession = null
                    viewModel.activeSessionData = null
                }
            }
            Unit
        }
        15 -> {
            val scope = p1 as LifecycleStartStopEffectScope
            // A null request skips the callback, and the closeable is closed when the lifecycle
            // stops or the effect is disposed.
            val request = target as AutoBroadcastRequest?
            val closeable = request?.let { (capture as Function1<Any?, Any?>).invoke(it) as AutoCloseable? }
                ?: ClosableResource(2)
            scope.onStopOrDispose { closeable.close() }
        }
        16 -> {
            val scope = p1 as DisposableEffectScope
            // The saving flag is read once when the effect starts, so dispose dismisses only
            // progress that this effect showed.
            val saving = (target as IdleLauncher).savingState.value
            val feedback = capture as FeedbackState
            if (saving) {
                feedback.showProgress("\u4fdd\u5b58\u4e2d\u2026", null)
            }
            scope.onDispose {
                if (saving) {
                    feedback.dismiss()
                }
            }
        }
        17 -> {
            val scope = p1 as DisposableEffectScope
            val adController = target as AdController
            val placement = capture as AdPlacement
            // The placement is released on dispose, tying it to the composition's lifetime.
            scope.onDispose { adController.release(placement) }
        }
        else -> (target as StatisticsBucketRepository).upsertAdapter.insertAndReturnId(
            p1 as SQLiteConnection,
            capture as StatisticsBucketEntity,
        )
    }
}
