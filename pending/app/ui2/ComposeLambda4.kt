/*
 * Packs many single-argument callbacks into one Function1. The kind value picks a branch in
 * invoke, and first, second and third hold the values captured for that branch, cast back to the
 * types it needs. invoke takes whatever argument the caller passes: content, a pointer change,
 * layout coordinates, a flag, a plan and so on. It then reads or writes the captured states and
 * returns Unit or the result of a delegated call. A kind whose captured values have other types
 * fails with a ClassCastException at its first cast, and any kind above 21 or below 0 falls
 * through to the ad-loading branch.
 */
package app.ui2

import android.app.Activity
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.compose.LifecycleEffectKt
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.room.support.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.valmetia.newime.R
import com.valmetia.newime.app.AppDisposeEffect
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.ValmetiaNewApplication
import com.valmetia.newime.feature.member.MemberViewModel
import com.valmetia.newime.feature.member.MemberWeeklyDisposeEffectKt
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.config2.PaymentChannel
import app.config2.PhraseGroupConfig
import app.config2.NordeVexAppConfig
import app.config2.MemberPlan
import app.keyboard.ui.CommonComposables
import app.keyboard.ui.DefaultsHolder
import app.keyboard.ui.DragDone
import app.keyboard.ui.DragIdle
import app.keyboard.ui.IndexedItemLookup
import app.keyboard.ui.KeyboardFeedbackHelper
import app.keyboard.ui.LazyItemContent2
import app.keyboard.ui.PressedState
import app.keyboard.ui.SelectedIndex
import app.keyboard.ui.SelectingState
import app.keyboard.ui.SelectionState
import app.keyboard.ui.SwipeSelectorState
import app.keyboard.ui.ActionRunnable
import app.keyboard.ui.CallbackDispatcher
import app.keyboard.ui.VoiceInputState
import app.keyboard.ui.VoicePhase
import app.speech.VoiceListener
import app.ui.KeyboardSkin
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.member.MemberUiState
import app.remote.ClientSession
import app.settings.backup.InputMode2
import app.settings.backup.SettingsRepository
import app.ads.AdCallback
import app.ads.AdClientCallbackEnvelope
import app.ads.AdManager
import app.ads.AdPlacement
import app.ads.ShowSession
import app.ui3.CommitMeasurement
import app.ui3.ImeQueryCallback
import app.ui3.ReceiverActionFunction
import app.ui3.UpdateMode
import app.ui3.UpdateState
import app.ui3.VoiceSessionStarter
import app.home.state.PagerScrollToPageCoroutine
import app.ime.util.ImeMath
import app.tutorial.TutorialHelpers

/**
 * Single-argument callback; [kind] selects which behaviour runs on the captured values.
 */
class ComposeLambda4(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : Function1<Any?, Any?> {

    /**
     * Builds a kind 8 callback and reorders its arguments. Position goes into first, root width
     * into second and size into third, which is the slot order branch 8 reads them in.
     */
    constructor(
        sizeState: MutableState<IntSize>,
        positionState: MutableIntState,
        rootWidthState: MutableIntState,
    ) : this(8, positionState, rootWidthState, sizeState)

    /**
     * Each branch casts first, second, third and the argument on trust, because the holder stores
     * them as Any?, so a mismatched construction only fails when invoke is called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? = when (kind) {
        // Runs the content at once when first is AltScheme.CENTER. Otherwise it stashes the
        // content in the pending state and starts hiding the transition by setting its target to
        // false.
        0 -> {
            val content = argument as () -> Unit
            if (first != AltScheme.CENTER) {
                val typedPendingContent = third as MutableState<(() -> Unit)?>
                // Only the first content is kept while one is already pending, so a second call
                // before the pending slot is cleared is dropped, not queued.
                if (typedPendingContent.value == null) {
                    typedPendingContent.value = content
                    (second as MutableTransitionState<Boolean>).targetState = false
                }
            } else content()
            Unit
        }
        // Compares by identity (===), so a group that is equal but a different instance gives -1,
        // and then no scroll is launched.
        1 -> { val groupIndex = (first as List<PhraseGroupConfig>).indexOfFirst { g -> g === (argument as PhraseGroupConfig) }
            if (groupIndex >= 0) (second as kotlinx.coroutines.CoroutineScope).launch(block = PagerScrollToPageCoroutine(third as PagerState, groupIndex))
            Unit }
        // Marks the node as a button labelled with first. The click action is only exposed when
        // second is non-null, and it runs third and reports the click as handled by returning
        // true.
        2 -> { val button = argument as SemanticsPropertyReceiver; button.role = Role.Button; val label = first as String; button.contentDescription = label; if (second != null) button.onClick(label = label, action = {
            val typedCallback = third as () -> Unit
            typedCallback()
            true
        }); Unit }
        // Strokes the captured path in the skin's outline colour at 35% alpha, using the stroke
        // style captured in third.
        3 -> {
            val drawScope = argument as DrawScope
            val typedSkin = second as KeyboardSkin
            val dividerColor = typedSkin.outlineColor.copy(alpha = 0.35f)
            drawScope.drawPath(path = first as Path, color = dividerColor, style = third as Stroke)
        }
        // Picking the mode already held in first clears the Boolean state (sets it false) before
        // the callback. The callback in second is called for every selection.
        4 -> { val selected = argument as InputMode2; if (selected == first as InputMode2) (third as MutableState<Boolean>).value = false; (second as (InputMode2) -> Unit)(selected) }
        // Ends a hold. It cancels the job in the first holder, clears the handler holder and takes
        // the DefaultsHolder out of the third holder.
        5 -> {
            val fromHolding = argument as Boolean
            val holdingHolder = first as Ref.ObjectRef<Any?>
            val handlerHolder = second as Ref.ObjectRef<Any?>
            val providerHolder = third as Ref.ObjectRef<Any?>
            (holdingHolder.element as Job?)?.cancel()
            handlerHolder.element = null
            val holder = providerHolder.element as DefaultsHolder?
            providerHolder.element = null
            if (holder != null) {
                (if (fromHolding) holder.tertiaryProvider else holder.secondaryProvider)()
            }
            Unit
        }
        // Fills a lazy list from a phrase group. A null or empty group first emits the shared
        // empty placeholder item.
        6 -> {
            val list = first as PhraseGroupConfig?
            if (list == null || list.phrases.isEmpty()) (argument as LazyListScope).item(content = CommonComposables.emptyItem)
            // A null group becomes an empty list, so the items call that follows still runs, but
            // with a count of 0.
            val phrases: List<String> = list?.phrases ?: emptyList()
            (argument as LazyListScope).items(count = phrases.size, key = null, contentType = IndexedItemLookup(5, phrases, false), itemContent = LazyItemContent2(phrases, second as Function1<Any?, Any?>, third as Function1<Any?, Any?>, 1))
        }
        // Turns each pointer change into a new selector state and an action. The new state goes to
        // the callback held in second and the action goes to the dispatcher in third; the action
        // stays DragIdle unless a swipe-up picks an index.
        7 -> {
            // A quick upward swipe on a pressed key picks swipeUpIndex; dragging while selecting moves the highlighted option.
            val change = argument as PointerInputChange
            val px = change.position.x
            val py = change.position.y
            val now = change.uptimeMillis
            val sel = first as SwipeSelectorState
            var action: Any = DragIdle
            val ps = sel.state
            val threshold = sel.threshold
            when (ps) {
                is PressedState -> {
                    sel.startX = px
                    val dx = px - sel.swipeX
                    val dy = py - sel.swipeY
                    val up = -dy
                    val duration = now - sel.downTime
                    // The press stays click-eligible only while it was eligible before and the
                    // finger has moved no further than the threshold. A negative threshold counts
                    // as 0.
                    val isClick = ps.clickEligible && hypot(dx, dy) <= threshold.coerceAtLeast(0f)
                    val swipeUpIdx = sel.swipeUpIndex
                    // A swipe-up needs all of these: a swipeUpIndex, an elapsed time of 0 to
                    // pressTime ms, an upward travel of at least swipeUpDistance, and an upward
                    // travel of at least 1.5 times the sideways travel. For example, moving up 30
                    // and sideways 10 passes the ratio check, but moving up 30 and sideways 25
                    // does not.
                    if (swipeUpIdx != null && duration in 0..sel.pressTime.coerceAtLeast(0L) && up >= sel.swipeUpDistance && up >= abs(dx) * 1.5f) {
                        action = SelectedIndex(swipeUpIdx)
                        sel.state = DragDone
                    } else { sel.state = PressedState(isClick) }
                }
                is SelectingState -> {
                    val totalDx = px - sel.startX
                    val offset = sel.layout
                    val count = sel.optionCount
                    val widthPx = offset?.widthPx ?: 0
                    val newIndex = if (offset != null && widthPx > 0) {
                        // Once swiping is set it stays set. It starts when the sideways travel
                        // passes the threshold or the finger goes above the key (py < 0).
                        if (sel.swiping || abs(totalDx) > threshold || py < 0f) sel.swiping = true
                        // Maps the finger to an evenly divided option strip. For example, px 30,
                        // left 10, count 4 and width 80 give (20*4)/80 = 1, so option 1 is chosen.
                        if (sel.swiping) (((px - offset.leftInKeyPx) * count) / widthPx).toInt().coerceIn(0, count - 1) else ps.index
                    } else {
                        val oldIndex = ps.index
                        val maxSwipeDist = sel.maxSwipeDistance
                        val defIndex = sel.defaultIndex
                        // Without a measured layout, the index moves in steps of maxSwipeDistance
                        // away from defaultIndex. A non-positive distance pins the index to
                        // defaultIndex.
                        if (maxSwipeDist <= 0f) defIndex else {
                            val po = sel.popupOffset
                            val step = when {
                                // When returning toward the default from the far side, popupOffset
                                // is subtracted and the quotient rounded up. For example, totalDx
                                // 45, offset 5 and distance 20 give ceil(40/20) = 2 steps.
                                totalDx >= 0f && oldIndex > defIndex -> ceil((totalDx - po) / maxSwipeDist).toInt().coerceAtLeast(0)
                                // Moving right from the default side rounds down. For example,
                                // defIndex 2, totalDx 45 and distance 20 give floor(2.25) = 2, so
                                // the index is 4, then clamped to count-1.
                                totalDx >= 0f -> floor(totalDx / maxSwipeDist).toInt()
                                oldIndex >= defIndex -> -floor((-totalDx) / maxSwipeDist).toInt()
                                else -> -ceil((-totalDx - po) / maxSwipeDist).toInt().coerceAtLeast(0)
                            }
                            (defIndex + step).coerceIn(0, count - 1)
                        }
                    }
                    // A new SelectingState is only assigned when the index changes, so an
                    // unchanged index keeps the same state object.
                    if (newIndex != ps.index) sel.state = SelectingState(newIndex)
                }
            }
            (second as State<(Any?) -> Unit>).value(sel.state)
            (third as CallbackDispatcher)(action)
            Unit
        }
        // Records the node's size, its x position in the root rounded to whole pixels, and the
        // root's width, each into its own captured state.
        8 -> {
            val coords = argument as LayoutCoordinates
            val size = coords.size
            (third as MutableState<IntSize>).value = IntSize(size.width, size.height)
            (first as MutableIntState).intValue = coords.positionInRoot().x.roundToInt()
            (second as MutableIntState).intValue = coords.findRootCoordinates().size.width
            Unit
        }
        // Runs the selection action through the feedback helper, which gets an ActionRunnable
        // built from the callback, the selection state and the chosen index.
        9 -> (first as KeyboardFeedbackHelper).commitWithFeedback(null, ActionRunnable(second as (Int) -> Unit, third as SelectionState, argument as Int, 3), 3)
        // Selects a payment channel in the member view model's state. The new state is computed
        // from the current value and retried until compareAndSet succeeds, so a concurrent update
        // forces the state to be recomputed instead of being overwritten.
        10 -> {
            val ch = argument as PaymentChannel
            val s = first as MemberViewModel
            val stateFlow = s.uiState
            while (true) {
                val current = stateFlow.value as MemberUiState
                val existing = ImeMath.findPaymentRecord(current, ch)
                val eid = current.selectedPlanId
                // When no payment record matches the channel, the state only gets a notice. The
                // wording depends on whether the channel is available at all and whether the
                // selected plan has a bound package code that fits the shown plans.
                val updated = if (existing == null) {
                    val cur = current.plans.firstOrNull { it.id == eid }
                    val bpc = cur?.boundPackageCode
                    current.copy(paymentNotice =
                        if (!current.availablePaymentChannels.contains(ch)) ch.channelId + "支付暂不可用"
                        else {
                            // When there is no startup presentation, any non-null bound package
                            // code is enough. Otherwise some listed plan must carry that same
                            // package code.
                            val ok = bpc != null && (!current.hasStartupPresentation() || current.plans.any { it.packageCode == bpc })
                            (if (ok) "暂无支持" else "后续没有支持") + ch.channelId + (if (ok) "支付的关联套餐" else "支付的套餐")
                        })
                } else if (existing.id != eid) ImeMath.copyWithChannel(current, existing, ch) else current.copy(selectedPaymentChannel = ch, paymentNotice = null)
                if (stateFlow.compareAndSet(current, updated)) {
                    // Only a state without a notice leads to an announcement. A non-null
                    // announcement is handed to the callback in second.
                    if (updated.paymentNotice == null) {
                        val st = (third as State<MemberUiState>).value.selectedPaymentChannel
                        GuideAnalytics.announcementIfChanged(st, ch, UiAnnouncement("member.payment.selected", ch.channelId + "支付"))?.let { it ->
                            val typedStateCleaner = second as (UiAnnouncement) -> AutoCloseable
                            typedStateCleaner(it)
                        }
                    }
                    break
                }
            }
            Unit
        }
        // Passes any non-null announcement for the chosen plan to the callback in second, then
        // always calls the handler in third with the plan id.
        11 -> {
            val plan = argument as MemberPlan
            val eid = (first as MemberUiState).selectedPlanId
            GuideAnalytics.announcementIfChanged(eid, plan.id, UiAnnouncement("member.plan.selected", plan.title, TutorialHelpers.buildPlanDescription(plan)))?.let { a ->
                val typedEffectErrorReporter = second as (UiAnnouncement) -> AutoCloseable
                typedEffectErrorReporter(a)
            }
            val typedHandler = third as (String) -> Unit
            typedHandler(plan.id)
        }
        // These kinds just forward the captured values and the argument to a single delegate and
        // return its result.
        12 -> MemberWeeklyDisposeEffectKt(first as MemberViewModel, second as Activity, third as MutableState<*>)
        13 -> Transformations.e(first as (Any?) -> Any?, second as Ref.ObjectRef<Any?>, third as MediatorLiveData<Any?>, argument)
        14 -> LifecycleEffectKt.c(first as LifecycleOwner, second as Lifecycle.Event, third as State<() -> Unit>, argument as DisposableEffectScope)
        15 -> LifecycleEffectKt.e(first as LifecycleOwner, second as LifecycleStartStopEffectScope, third as (LifecycleStartStopEffectScope) -> Unit, argument as DisposableEffectScope)
        16 -> LifecycleEffectKt.s(first as LifecycleOwner, second as LifecycleResumePauseEffectScope, third as (LifecycleResumePauseEffectScope) -> Unit, argument as DisposableEffectScope)
        17 -> Navigator.b(first as Navigator, second as NavOptions, third as Navigator.Extras, argument as NavBackStackEntry)
        18 -> AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.i(first as String, second as String, third as Array<Any?>, argument as SupportSQLiteDatabase)
        // Starts voice input, or opens the member panel instead. Passing true as the argument
        // skips the session check, and otherwise a session not allowed at the current epoch second
        // opens the member panel.
        19 -> {
            val service = first as ComposeImeService
            val host = second as ValmetiaNewApplication
            val callback = third as VoiceListener
            val strict = argument as Boolean
            val session = service.sessionRuntime.store.currentSession()
            val now = System.currentTimeMillis() / 1000
            val action = if (!strict && !ClientSession.isAllowedAt(session, now, 1)) OpenPanel(PanelType.Member) else OpenPanel(PanelType.Voice)
            if (action == OpenPanel(PanelType.Voice)) {
                val authority = service.sessionRuntime.store.currentSession()
                val provider = service.valmetiaApplication
                if (provider == null) {
                    service.showVoiceError(R.string.voice_input_provider_unavailable)
                } else {
                    // Under the tracker's lock, resets the commit count and increments
                    // lastSessionId, which becomes the active id. For example, a lastSessionId of
                    // 7 gives session 8.
                    val sessionId = synchronized(service.voiceCommitTracker) { service.voiceCommitTracker.commitCount = 0; val nextId = 1L + service.voiceCommitTracker.lastSessionId; service.voiceCommitTracker.lastSessionId = nextId; service.voiceCommitTracker.activeSessionId = nextId; nextId }
                    // The text buffer and the character stats are reset and given the new session
                    // id as owner, each under its own lock, before the session job is launched.
                    synchronized(service.voiceTextBuffer) { service.voiceTextBuffer.owner = sessionId; (service.voiceTextBuffer.state as StringBuilder).setLength(0) }
                    synchronized(service.voiceCharStats) { service.voiceCharStats.owner = sessionId; service.voiceCharStats.state = CommitMeasurement(0L, 0L) }
                    service.voiceSessionId = sessionId
                    service.voiceCommitId = service.inputSessionId.longValue
                    service.setVoiceProgress(0f)
                    service.setVoiceUiState(VoiceInputState(VoicePhase.STARTING, "请说话…"))
                    service.startedVoiceSessionId = sessionId
                    // The launched job is stored on the service, and the session id was stored
                    // before the launch.
                    service.voiceSessionJob = service.lifecycleScope.launch(block = VoiceSessionStarter(service, host, sessionId, authority, callback))
                }
            } else service.handleCommand(action, null)
            Unit
        }
        // Enabling point reading needs the current privacy agreement, the reading consent and a
        // true result from the query callback. If any is missing, the third callback runs and
        // nothing is saved, while disabling is always saved.
        20 -> {
            val enabled = argument as Boolean
            val repository = first as SettingsRepository
            val settings = repository.stateHolder.value
            if (enabled && (!settings.isPrivacyAgreementAcceptedCurrent() || !settings.pointReadingConsentAccepted || !(second as ImeQueryCallback).invoke())) {
                (third as ReceiverActionFunction)()
            } else {
                repository.setPointReadingEnabled(enabled)
            }
            Unit
        }
        // The loading message only shows for a manual check that is still running.
        // AppDisposeEffect gets the same flag and the checker in every case.
        21 -> {
            val updateState = first as UpdateState
            val showLoading = updateState.isChecking && updateState.checkSource == UpdateMode.MANUAL
            val updateChecker = second as UpdateChecker
            if (showLoading) {
                val app = (third as State<NordeVexAppConfig>).value
                updateChecker.showMessage(app.getCopy("update.checking"), null)
            }
            AppDisposeEffect(showLoading, updateChecker)
        }
        else -> {
            // Passes the load to the ad manager, wrapping the client callback with the placement
            // and the show session's generation and id.
            val clientCallback = argument as AdCallback
            val session = third as ShowSession
            (first as AdManager).onLoad(AdClientCallbackEnvelope(second as AdPlacement, session.generation, session.id, clientCallback))
            Unit
        }
    }
}
