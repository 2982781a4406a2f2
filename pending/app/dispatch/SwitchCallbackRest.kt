/*
 * Runs one of many callbacks, picked by the kind fixed at construction, treating target and
 * payload as that kind's captured values and p1 as its argument. Some kinds fill lazy lists or
 * semantics from Compose scopes, some build disposal objects for effects, and others forward
 * settings values or input events to captured lambdas. Kind 0 changes the captured controller and
 * kind 1 flips the captured flag, so those instances keep state between calls. Each cast assumes
 * the exact types its kind expects, so a mismatched value fails with ClassCastException.
 */
package app.dispatch

import app.common.ErrorReporter

import app.content.EmptyReplyContent

import app.engine.CallbackOwner
import speech.DispatchRunnable

import app.growth.NordeVexHolder
import app.growth.GrowthFunction

import app.keys.KeyLabels

import app.config2.MineMenu

import app.reply.ReplyNoticeContent
import app.reply.ReplyRowContentType

import app.settings.backup.KeyboardPressAnimationLevel
import app.settings.backup.UserSettings

import app.ui2.AppMessageDialogRequest
import app.ui2.ButtonEmphasis
import app.ui2.ClickStateAction
import app.ui2.IntStateWatcher
import app.ui2.ItemKeySelector
import app.ui2.LifecycleDispatcher
import app.ui2.LifecycleEventDispatcher
import app.ui2.MineStateHolder
import app.ui2.WebViewHolder
import app.ui2.WebViewOnPauseRef
import app.ui2.WebViewOnResume

import app.keyboard.ui.AiReplyState
import app.keyboard.ui.BooleanCallback
import app.keyboard.ui.KeyboardFeedbackCallbacks
import app.keyboard.ui.KeyboardFeedbackHelper
import app.keyboard.ui.KeyboardRuntimeCallbacks
import app.keyboard.ui.LazyItemContent
import app.keyboard.ui.LazyItemContent2
import app.keyboard.ui.LazyItemContentType
import app.keyboard.ui.LazyItemKey

import android.content.Context
import android.os.SystemClock
import android.webkit.WebView

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.NavHostKt

import com.jalvivel.contracts.HandwritingCandidate
import com.valmetia.newime.core.ui.ManagedWebViewDisposable
import com.valmetia.newime.core.ui.SettingSliderDraftDisposable
import com.valmetia.newime.core.ui.WeeklyActivityAgreementDisposable
import com.valmetia.newime.feature.keyboard.HandwritingCanvasDisposable
import com.valmetia.newime.feature.member.MemberRouteDisposable
import com.valmetia.newime.feature.member.MemberViewModel
import com.valmetia.newime.feature.settings.SettingsViewModel

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.roundToInt

import okhttp3.Call

/**
 * SwitchCallback's kinds on classes that exist nowhere (ErrorReporter, NordeVexHolder, LazyItemKey, KeyboardKey,
 * MineStateHolder, the obfuscated H3, P3, a4 and NavHostKt members ...); the others are built in
 * src/main/java/app/dispatch/SwitchCallback.kt.
 */
class SwitchCallbackRest(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
) : Function1<Any?, Any?> {

    /**
     * Builds a kind 1 instance with the finished flag as target and the callback as payload; the
     * owner argument is not stored.
     */
    constructor(finished: AtomicBoolean, owner: CallbackOwner, callback: (Boolean) -> Unit) :
        this(1, finished, callback)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val candidates = (p1 as List<HandwritingCandidate>).map { LocalCandidate(it.text) }
                val controller = target as InputController
                val bridge = payload as HandwritingRequest
                // The candidate list is assigned before the state copy, because canClear below
                // reads controller.candidates rather than the local list.
                controller.candidates = candidates
                controller.candidateIndex = 0
                // The new state clears the composing text, collapses and unlocks the panel, and
                // drops any error, so a fresh candidate set always starts from a neutral view
                // whose status text comes from the request description.
                controller.state = controller.state.copy(
                    composing = "",
                    candidates = candidates.map { MembershipQuery(it.text, it.label) },
                    canClear = controller.candidates.isNotEmpty(),
                    isExpanded = false,
                    isLocked = false,
                    errorMessage = null,
                    statusText = bridge.description,
                )
                // The caller gets the same state object that was just stored on the controller.
                return ImeEngineResult(controller.state)
            }
            1 -> {
                val flag = p1 as Boolean
                val finish = payload as (Boolean) -> Unit
                val finished = target as AtomicBoolean
                // Only the first result is delivered.
                if (finished.compareAndSet(false, true)) {
                    // A throwing callback is reported rather than rethrown, and the flag stays
                    // set, so a failed delivery is never retried by a later call.
                    try {
                        finish(flag)
                    } catch (throwable: Throwable) {
                        ErrorReporter.report(throwable)
                    }
                }
                return Unit
            }
            6 -> {
                // The target lambda turns the dialog request into an opener, and that opener is
                // what the returned disposable holds.
                val openAgreement = (target as (AppMessageDialogRequest) -> () -> Unit).invoke(payload as AppMessageDialogRequest)
                return WeeklyActivityAgreementDisposable(openAgreement)
            }
            7 -> {
                // Only cancellation triggers the runner; any other throwable or a null argument is
                // ignored.
                if (p1 is CancellationException) {
                    (target as NordeVexHolder).runner.invoke(StateInvoker(payload as Call, 5))
                }
                return Unit
            }
            8 -> {
                val handler = target as H3.d_2
                handler.a.removeCallbacks(payload as DispatchRunnable)
                return Unit
            }
            10 -> {
                val drawScope = p1 as ContentDrawScope
                // Content is drawn first, so the frame time reported below is taken after this
                // node's drawing has been issued.
                drawScope.drawContent()
                // uptimeMillis is the clock the start time must also come from; with a start of
                // 1000 and a now of 1016 the callback sees a 16 ms gap.
                val nowMillis = SystemClock.uptimeMillis()
                val startedAtMs = payload as Long
                (target as KeyboardFeedbackCallbacks).onFrameDrawn.invoke(startedAtMs, nowMillis)
                return Unit
            }
            12 -> {
                val entries = target as List<*>
                val activeIndex = payload as MutableState<*>
                val scope = p1 as LazyListScope
                // One lazy item is created per entry, and both the key and the content type are
                // computed from the same entries list, while each item's content also reads the
                // active index state.
                scope.items(
                    entries.size,
                    LazyItemKey(GrowthFunction(12), entries, 0),
                    LazyItemContentType(1, entries, false),
                    composableLambdaInstance(-632812321, true, LazyItemContent(0, entries, activeIndex))
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
                return Unit
            }
            13 -> {
                val code = p1 as String
                val key = payload as KeyboardKey
                // An empty code string returns before the event is built, so the target lambda
                // never sees an event without a first character.
                val first = code.firstOrNull()
                    ?: return Unit
                // For the code "ab" the event carries 'a' as its character, the whole string as
                // its code and the key code looked up for the captured key.
                val event = InputCodeEvent(
                    charCode = first,
                    code = code,
                    keyEventCode = KeyLabels.keyCodeOf(key),
                )
                (target as (InputCodeEvent) -> Unit).invoke(event)
                return Unit
            }
            14 -> {
                val target = target as MutableState<Boolean>
                val isHandwriting = payload as State<Boolean>
                // The returned object is the disposal result for an effect, built from the
                // writable flag and the handwriting state.
                return HandwritingCanvasDisposable(target, isHandwriting)
            }
            15 -> {
                val enabled = p1 as Boolean
                val emphasis = ButtonEmphasis.LIGHT
                val callback = payload as (Boolean) -> Unit
                // The enabled flag and the callback are bundled so that the feedback helper can
                // report the flag back once it has finished the light feedback.
                val enabledForListener = BooleanCallback(0, enabled, callback)
                val helper = target as KeyboardFeedbackHelper
                KeyboardFeedbackHelper.performFeedback(helper, emphasis, enabledForListener, 1)
                return Unit
            }
            16 -> {
                val state = target as AiReplyState
                val runtime = payload as KeyboardRuntimeCallbacks
                val scope = p1 as LazyListScope
                val notice = state.errorMessage
                // An error notice, when present, is added as the first item so it sits above the
                // option rows.
                if (notice != null) {
                    scope.item(
                        content = composableLambdaInstance(-342662081, true, ReplyNoticeContent(3, notice, state, runtime))
                            as @Composable LazyItemScope.() -> Unit,
                    )
                }
                val options = state.options
                // Options are grouped three to a row, so seven options give rows of 3, 3 and 1,
                // which means three lazy items.
                val rows = options.chunked(3)
                // The key is passed as null, so rows are identified by position and not by
                // content.
                scope.items(
                    rows.size,
                    null,
                    ReplyRowContentType(rows, 2),
                    composableLambdaInstance(-632812321, true, LazyItemContent2(rows, state, runtime, 0))
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
                // The empty-state item appears only when nothing is loading, no error is shown and
                // there are no options, which keeps it from showing alongside a notice or a
                // spinner.
                if (!state.isLoading && state.errorMessage == null && options.isEmpty()) {
                    scope.item(
                        content = composableLambdaInstance(-1803530118, true, EmptyReplyContent(runtime, 2))
                            as @Composable LazyItemScope.() -> Unit,
                    )
                }
                return Unit
            }
            17 -> {
                val label = target as String
                val click = payload as State<*>
                val semantics = p1 as SemanticsPropertyReceiver
                // Marking the node as a button and attaching a labelled click action lets
                // accessibility services announce and trigger it, and the action reads the click
                // state when it runs.
                semantics.role = Role.Button
                semantics.onClick(label, ClickStateAction(click, 5))
                return Unit
            }
            19 -> {
                val state = target as MineStateHolder
                val viewModel = payload as MemberViewModel
                // Returns the disposal object that ties the mine state to the member view model
                // for the effect's lifetime.
                return MemberRouteDisposable(state, viewModel)
            }
            22 -> {
                val myLock = (payload as P3.b).b
                (target as P3.f).unlock(myLock)
                return Unit
            }
            23 -> {
                val forceAnimation = p1 as Boolean
                // The animation level is read from the captured settings snapshot, not fetched
                // again, so it reflects the settings at the time this callback was built.
                val animationLevel = (payload as UserSettings).pressAnimationLevel
                (target as (Boolean, KeyboardPressAnimationLevel) -> Unit).invoke(forceAnimation, animationLevel)
                return Unit
            }
            24 -> {
                val keyboardWidthPercent = p1 as Int
                val pane = target as SettingsViewModel
                val onSpeechChange = payload as (Any?, Int, Any?) -> Unit
                // Settings are read from the repository state at call time, so the voice and
                // volume passed on are always the latest values while only the middle integer
                // comes from the argument.
                val userSettings = pane.repository.settings.state.value as UserSettings
                onSpeechChange.invoke(userSettings.speechVoice, keyboardWidthPercent, userSettings.speechVolume)
                return Unit
            }
            25 -> {
                val visible = p1 as Boolean
                val userSettings = payload as UserSettings
                val onPromptThemesChanged = target as (Boolean, List<*>, List<*>) -> Unit
                // Both lists are taken from the captured settings snapshot and passed along with
                // the visibility flag in a fixed order.
                onPromptThemesChanged.invoke(visible, userSettings.builtinTones, userSettings.fonts)
                return Unit
            }
            26 -> {
                val options = p1 as LazyListScope
                val selectedTone = payload as Function1<*, *>
                val rows = target as List<*>
                // This mirrors kind 12, but the keys use a different selector and each item's
                // content receives the selected-tone function instead of an index state.
                options.items(
                    rows.size,
                    LazyItemKey(ItemKeySelector(23), rows, 3),
                    LazyItemContentType(12, rows, false),
                    composableLambdaInstance(-1091073711, true, LazyItemContent(1, rows, selectedTone))
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
                return Unit
            }
            27 -> {
                val alreadyTimedOut = p1 as IOException
                val snapshot = target as a4.n
                val reportTimeout = payload as a4.g
                // The payload's call runs while holding the target object's monitor, so it cannot
                // interleave with other code that synchronizes on the same object.
                synchronized(snapshot) {
                    reportTimeout.c()
                }
                return Unit
            }
            28 -> {
                val navOptions = p1 as NavOptionsBuilder
                val passedInOptionsBuilder = payload as NavController
                val callback = target as NavDestination
                return NavController.c(callback, passedInOptionsBuilder, navOptions)
            }
            else -> {
                // Every kind not matched above lands here, so an instance of any other kind
                // expects a disposable effect scope as its argument.
                val owner = p1 as DisposableEffectScope
                val composeNavigator = payload as ComposeNavigator
                val backQueue = target as State<*>
                return NavHostKt.r(backQueue, composeNavigator, owner)
            }
        }
    }
}
