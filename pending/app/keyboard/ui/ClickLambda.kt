/*
 * Packs many small click and callback handlers into one Function0: each instance keeps a kind code
 * plus a target and an argument, and invoke switches on the code, casts both and runs the matching
 * branch. The branches cover membership checkout checks, agreement links, settings toggles,
 * descriptor building, connection settings updates, accessibility touch handling and input method
 * service calls. The kind given at construction must match the types of target and arg, or the
 * casts throw ClassCastException. Kind 15 creates a kind 16 instance to run later, and kind 23
 * hands off to dispatchPending.
 */
package app.keyboard.ui

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.compose.DialogHostKt
import androidx.navigation.compose.DialogNavigator
import banner.BannerPager
import billing.AgreementLink
import billing.AgreementRegistry
import billing.ChoiceItem
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.SkinTrialDraftViewModel
import com.valmetia.newime.feature.member.MemberViewModel
import core.ActionAttempt
import core.ActionDispatcher
import core.ActionGate
import core.ActionRequest
import core.CommitPayload
import core.DispatchResult
import core.DispatchTicket
import core.HitResult
import core.ReadingMarker
import core.SessionPhase
import core.StepRunner
import core.TouchAction
import core.TouchDecision
import core.TouchReader
import java.io.IOException
import kotlin.jvm.internal.Ref
import membership.AgreementPrompt
import membership.AgreementPromptType
import app.member.MemberUiState
import payment.PaymentSupport
import pipeline.StepInput
import app.settings.backup.Gender
import app.settings.backup.SettingsRepository
import profile.ProfileRecord
import screens.PrivacySheetState
import screens.SkinLibraryLoader
import skins.SkinStore
import widget.AgreementLinks
import widget.SwitchRowState

/**
 * A [Function0] whose [invoke] runs the action selected by [kind] on the captured [target] and [arg].
 */
@Suppress("UNCHECKED_CAST")
class ClickLambda(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) : () -> Any? {

    /**
     * Fixes the kind at 2, the branch that runs arg and then passes the member agreement's title
     * and link to target.
     */
    constructor(target: Function2<*, *, *>, arg: Function0<*>) : this(2, target, arg)

    /**
     * Works in two phases. Under scheduler.lock it checks that the ticket still names the pending
     * request, clears the timeout, re-runs the check and marks the request dispatched. Outside the
     * lock it submits the attempt, so the executor never runs while the lock is held. Every path
     * returns Unit.
     */
    private fun dispatchPending(): Any {
        val scheduler = target as ActionDispatcher
        val ticketId = (arg as DispatchTicket).id
        val attempt = synchronized(scheduler.lock) {
            val pending = scheduler.pending
            // A stale ticket means the pending request was replaced or cleared, or the dispatcher
            // is closed. A return here leaves the whole method, not just the synchronized block.
            if (pending == null || pending.id != ticketId || scheduler.closed) {
                return Unit
            }
            // The timeout is dropped before the check, so it stays cleared even when one of the
            // early returns below is taken.
            pending.timeout = null
            // A check that throws counts as false, so the pending request is discarded just as it
            // would be after a failed check.
            val stillValid = runCatching {
                pending.check.invoke()
            }.getOrDefault(false)
            if (!stillValid) {
                scheduler.pending = null
                return Unit
            }
            // Stops a second dispatch if this runs twice for the same ticket. The flag is set a
            // few lines below, inside the same locked block.
            if (pending.dispatched) {
                return Unit
            }
            // Pre-increment keeps the stored count and the attempt number equal; for example, a
            // count of 0 becomes attempt 1.
            val attemptNumber = ++pending.attempts
            pending.dispatched = true
            ActionAttempt(pending.id, attemptNumber, pending.request)
        }
        val request = attempt.request
        // A submit that throws is treated as REJECTED, and that value then goes through the same
        // ordinal switch.
        val result = runCatching {
            scheduler.executor.submit(
                request.target,
                request.payload,
                attempt.id,
                androidx.navigation.compose.l(3, scheduler, attempt)
            )
        }.getOrDefault(DispatchResult.REJECTED)
        // Ordinal 0 completes the attempt as a success and ordinal 2 completes it as a failure.
        // Ordinal 1 leaves it open here, so nothing in this method completes it.
        when (result.ordinal) {
            0 -> scheduler.complete(attempt.id, attempt.request, true)
            1 -> {}
            2 -> scheduler.complete(attempt.id, attempt.request, false)
            else -> throw NoWhenBranchMatchedException()
        }
        return Unit
    }

    /**
     * Most kinds return Unit. Kinds 10, 11, 12, 13 and 22, and the final branch, return what they
     * compute, and kind 17 always returns false. Every kind above 28, and any negative kind,
     * reaches the final branch, which passes arg to the step runner's transform.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // The target is the controller itself; arg is passed as the callback, with null and 3
            // as the other arguments.
            CommitController.commit(target as CommitController, null, arg as () -> Unit, 3)
            Unit
        }
        1 -> {
            // Compares the state the user saw with the view model's current state. It acts only
            // when both agree on user, catalog version, selected plan, pay method and agreement
            // flag, so a tap on an outdated screen is ignored without any message.
            val displayed = (arg as State<*>).value as MemberUiState
            val vm = target as MemberViewModel
            val state = vm.uiState
            val current = state.value
            // Also does nothing while the shown state is loading, while the shown state has a
            // pending order, or while a payment is in progress.
            if (!displayed.isLoading && displayed.pendingOrder == null && !current.isPaying &&
                current.userId == displayed.userId && current.catalogVersion == displayed.catalogVersion
            ) {
                val selectedPlanId = current.selectedPlanId
                if (selectedPlanId == displayed.selectedPlanId &&
                    current.selectedPayMethod === displayed.selectedPayMethod
                ) {
                    val agreed = current.agreementChecked
                    if (agreed == displayed.agreementChecked) {
                        // If the selected id is no longer among the plans, the lookup gives null,
                        // and the user gets the choose-a-plan message.
                        val plan = current.plans.firstOrNull { it.id == selectedPlanId }
                        if (plan == null) {
                            // compareAndSet fails when another writer changed the state between
                            // the read and the write. The loop therefore rebuilds the copy from
                            // the fresh value until the write succeeds. The same pattern is used
                            // for every message update below.
                            while (true) {
                                val value = state.value
                                if (state.compareAndSet(value, value.copy(message = "请选择会员套餐"))) break
                            }
                        } else {
                            // Keeps only the payment methods this plan supports among the
                            // available channels; the selected method must be one of them.
                            val supported = PaymentSupport.methodsFor(plan, current.paymentChannels)
                            val payMethod = current.selectedPayMethod
                            if (!supported.contains(payMethod)) {
                                while (true) {
                                    val value = state.value
                                    if (state.compareAndSet(value, value.copy(message = "当前套餐不支持所选支付方式"))) break
                                }
                            } else if (plan.isFree()) {
                                // Free plans go straight to payment and skip every agreement
                                // prompt.
                                vm.payDirectly(plan.id, payMethod)
                            } else {
                                // The document is found by its bracketed title. A null result
                                // blocks only auto-renew plans; a plan without auto-renew can
                                // still proceed.
                                val renewalDoc = AgreementRegistry.find("《会员自动续费服务协议》")
                                val autoRenew = plan.autoRenew
                                if (autoRenew && renewalDoc == null) {
                                    while (true) {
                                        val value = state.value
                                        if (state.compareAndSet(
                                                value,
                                                value.copy(message = "自动续费协议暂不可用，请稍后重试")
                                            )
                                        ) break
                                    }
                                } else {
                                    // An auto-renew plan always asks for the renewal agreement,
                                    // even when the agreement box is checked. Other plans ask only
                                    // when the box is unchecked. For example, autoRenew false with
                                    // agreed true gives None, and checkout starts at once.
                                    val type = if (autoRenew) {
                                        AgreementPromptType.RenewalAgreement
                                    } else if (!agreed) {
                                        AgreementPromptType.UserAgreement
                                    } else {
                                        AgreementPromptType.None
                                    }
                                    // Missing document fields become empty strings. This can only
                                    // happen for plans without auto-renew, because the auto-renew
                                    // case with no document was handled above.
                                    val prompt = AgreementPrompt(
                                        type,
                                        plan.id,
                                        payMethod,
                                        autoRenew,
                                        renewalDoc?.title ?: "",
                                        renewalDoc?.link ?: "",
                                        renewalDoc?.summary ?: ""
                                    )
                                    if (prompt.type == AgreementPromptType.None) {
                                        vm.startCheckout(prompt)
                                    } else {
                                        // Ask for the agreement before paying.
                                        while (true) {
                                            val value = state.value
                                            // Sets the prompt and clears any earlier message in a
                                            // single atomic update; the UI then shows the prompt
                                            // from state.
                                            if (state.compareAndSet(
                                                    value,
                                                    value.copy(message = null, agreementPrompt = prompt)
                                                )
                                            ) break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Unit
        }
        2 -> {
            // Nothing runs when the member agreement is not registered. Otherwise arg runs first,
            // and then target receives the title and the link.
            val pf = AgreementRegistry.find("《会员服务协议》")
            if (pf != null) {
                (arg as () -> Any?).invoke()
                (target as (Any?, Any?) -> Any?).invoke(pf.title, pf.link)
            }
            Unit
        }
        // Kinds 3 and 4 run identical code: target receives arg unchanged.
        3 -> {
            (target as (Any?) -> Any?).invoke(arg)
            Unit
        }
        4 -> {
            (target as (Any?) -> Any?).invoke(arg)
            Unit
        }
        // Passes the opposite of the row's current checked value, so the callback receives the
        // state the switch should change to.
        5 -> {
            (target as (Any?) -> Any?).invoke(!(arg as SwitchRowState).checked)
            Unit
        }
        // Only the item's key is passed, not the item itself.
        6 -> {
            (target as (Any?) -> Any?).invoke((arg as ChoiceItem).key)
            Unit
        }
        7 -> { // Links not handled in-app are opened by the host with the 《》 marks removed
            // The same onOpen callback serves both paths, so it must accept a title and a URL.
            val link = target as AgreementLink
            val onOpen = arg as (Any?, Any?) -> Any?
            if (!AgreementLinks.openKnown(link.title, onOpen)) {
                onOpen.invoke(D3.s.k0(link.title, "《", "》"), link.url)
            }
            Unit
        }
        8 -> {
            BannerPager.items
            (target as MutableFloatState).floatValue = 0f
            (arg as MutableState<Boolean>).value = false
            Unit
        }
        // The sheet is dismissed before a fixed greeting string is passed to the callback.
        9 -> {
            (target as PrivacySheetState).dismiss()
            (arg as (String) -> Any?).invoke("欢迎使用快写输入法")
            Unit
        }
        10 -> { // Enum descriptor, built on demand when none was provided
            val serializer = target as U3.z_2
            var descriptor: U3.e0? = serializer.b
            // A value already stored in b is returned as it is. Only when b is null is a new one
            // built from arg and the size of a, adding each element's name with false. The new one
            // is not written back to b, so it is rebuilt on every call.
            if (descriptor == null) {
                val values = serializer.a
                descriptor = U3.y_2(arg as String, values.size)
                for (value in values) {
                    descriptor.k(value.name, false)
                }
            }
            descriptor
        }
        11 -> { // Alternative JSON names of each element, rejecting duplicates
            // Maps each suggested name to the index of the element that declared it; LinkedHashMap
            // keeps the names in the order they were found.
            val concretes = LinkedHashMap<String, Int>()
            val json = arg as V3.c_2
            json.a
            val descriptor = target as S3.g
            W3.n.o(descriptor, json)
            val count = descriptor.e()
            for (index in 0 until count) {
                val annotations = descriptor.g(index)
                val candidates = ArrayList<Any>()
                for (annotation in annotations) {
                    if (annotation is V3.v_2) {
                        candidates.add(annotation)
                    }
                }
                val jsonNames = g3.s.o0(candidates) as V3.v_2?
                if (jsonNames != null) {
                    val suggestedNames: Array<out String>? = jsonNames.names
                    if (suggestedNames != null) {
                        for (name in suggestedNames) {
                            // The label only changes the error text: "enum value" when d() equals
                            // S3.k.c, and "property" otherwise.
                            val what = if (descriptor.d() == S3.k.c) "enum value" else "property"
                            // A name already in the map throws, whether an earlier element holds
                            // it or the same element lists it twice. The message names both
                            // elements and takes the first one's index from the map. For example,
                            // element 2 suggesting a name that element 0 holds reports both
                            // elements.
                            if (concretes.containsKey(name)) {
                                val message = "The suggested name '$name' for $what ${descriptor.f(index)} " +
                                    "is already one of the names for $what " +
                                    "${descriptor.f((g3.H.m(concretes, name) as Number).toInt())} " +
                                    "in $descriptor"
                                throw Q3.k(message)
                            }
                            concretes[name] = index
                        }
                    }
                }
            }
            // When no element suggests any name, an empty map is replaced by a shared value, so
            // callers get that same object every time.
            if (concretes.isEmpty()) app.ime.util2.B.a else concretes
        }
        // Kinds 12 and 13 pass the back stack entry to navigation helpers and return their
        // results.
        12 -> NavController.NavControllerNavigatorState.a(
            target as NavController.NavControllerNavigatorState,
            arg as NavBackStackEntry
        )
        13 -> DialogHostKt.d(target as DialogNavigator, arg as NavBackStackEntry)
        14 -> {
            val connection = target as f4.p_2
            val stream = arg as f4.x_2
            // An IOException here is logged together with connection.c. Then c is called on the
            // stream with PROTOCOL_ERROR, and an IOException from that second call is swallowed,
            // so neither exception leaves this branch.
            try {
                connection.a.c(stream)
            } catch (e: IOException) {
                i4.f.a.j("Http2Connection.Listener failure for " + connection.c, 4, e)
                try {
                    stream.c(f4.b.PROTOCOL_ERROR, e)
                } catch (_: IOException) {
                }
            }
            Unit
        }
        15 -> { // Merges the peer settings and widens the send window of open streams
            val reader = target as M2.N
            val settings = arg as f4.B
            val ref = Ref.ObjectRef<f4.B>()
            val conn = reader.c as f4.p_2
            var peerWs: Array<f4.x_2>? = null
            var delta = 0L
            // Takes conn.x first and conn inside it. The new value, the snapshot of b_3 and the
            // write to conn.s therefore happen together, and conn.x.b gets the same new object
            // while conn.x is still held.
            synchronized(conn.x) {
                synchronized(conn) {
                    val peerSettings = conn.s
                    // The new object receives s first and then the incoming argument, through b in
                    // that order.
                    val merged = f4.B()
                    merged.b(peerSettings)
                    merged.b(settings)
                    ref.element = merged
                    // delta is the difference in a() between the new value and the old one. For
                    // example, 65535 before and 100000 after gives 34465.
                    delta = merged.a().toLong() - peerSettings.a()
                    // The stream snapshot is taken only when delta is not zero and b_3 has
                    // entries. Otherwise peerWs stays null and the loop below is skipped.
                    if (delta != 0L && !conn.b_3.isEmpty()) {
                        peerWs = conn.b_3.values.toTypedArray()
                    }
                    conn.s = ref.element
                    // Schedules a kind 16 instance that holds conn and ref; by this point conn.s
                    // already holds the same object as ref.
                    b4.c_2.c(conn.j_3, conn.c + " onSettings", 0L, ClickLambda(16, conn, ref), 6)
                }
                try {
                    conn.x.b(ref.element)
                } catch (e: IOException) {
                    val error = f4.b.PROTOCOL_ERROR
                    conn.b(error, error, e)
                }
            }
            val streams = peerWs
            if (streams != null) {
                // Each stream's e changes by delta under that stream's own lock, after the
                // connection locks are released. notifyAll runs only when delta is positive, so a
                // negative delta lowers e without waking any waiting threads.
                for (x in streams) {
                    synchronized(x) {
                        x.e += delta
                        if (delta > 0L) {
                            (x as java.lang.Object).notifyAll()
                        }
                    }
                }
            }
            Unit
        }
        16 -> {
            val conn = target as f4.p_2
            // Passes conn, together with the value that kind 15 stored in ref, to a() on conn.a.
            conn.a.a(conn, (arg as Ref.ObjectRef<*>).element as f4.B)
            Unit
        }
        17 -> {
            val view = target as ActionGate
            val request = arg as ActionRequest
            var open = false
            // Reads active and stopped under the lock, but refresh and perform run after the lock
            // is released.
            synchronized(view.lock) {
                if (view.active && !view.stopped) {
                    open = true
                }
            }
            if (open) {
                if (request.refreshFirst) view.refresh.invoke()
                view.performer.perform()
                ReadingMarker
            }
            // Returns false whether or not the gate was open.
            false
        }
        18 -> { // Waits until touch exploration is on before taking over touch input
            val service = target as TouchReader
            // A disabled reader stops instead of waiting for touch exploration.
            if (!service.isEnabled.invoke()) {
                service.stop()
            } else {
                val a2 = service.service
                // While touch exploration is off, arg is posted again after 50 ms. When arg is
                // this same instance, the check repeats until exploration turns on or the reader
                // is disabled.
                if (!a2.getSystemService(AccessibilityManager::class.java).isTouchExplorationEnabled) {
                    service.handler.postDelayed(arg as Runnable, 50L)
                } else {
                    service.registered = true
                    service.touchController.registerCallback(
                        a2.mainExecutor,
                        androidx.core.text.util.b.c(service.touchCallback)
                    )
                    // If setExploring returns false, both steps below are skipped. The session
                    // moves from STARTING to ACTIVE at most once; in any other phase only the
                    // timeout is rescheduled.
                    if (service.setExploring(true)) {
                        val scheduler = service.session
                        if (scheduler.state == SessionPhase.STARTING) {
                            scheduler.state = SessionPhase.ACTIVE
                            scheduler.startRequest = null
                            service.onActiveChanged.invoke(true)
                        }
                        service.scheduleTimeout()
                    }
                }
            }
            Unit
        }
        19 -> {
            val reader = target as TouchReader
            val t0 = reader.session
            // lastEventTime never moves backwards: it keeps the larger of its stored value and the
            // current uptime.
            t0.lastEventTime = maxOf(t0.lastEventTime, SystemClock.uptimeMillis())
            t0.pendingEvent = null
            reader.scheduleTimeout()
            // Events are classified only in an ACTIVE session with the reader enabled. Otherwise
            // pending work is cancelled and dispatchAction(4) is tried, with passThrough used when
            // it returns false.
            if (reader.session.state == SessionPhase.ACTIVE && reader.isEnabled.invoke()) {
                val ev = arg as MotionEvent
                // actionMasked 0 is ACTION_DOWN. The raw screen coordinates decide whether the
                // down is handled inside the keyboard region or outside it.
                if (ev.actionMasked == 0) {
                    if (reader.keyboardRegion.contains(w3.a_2.r(ev.rawX), w3.a_2.r(ev.rawY))) {
                        // A down inside the keyboard is classified with the last flag false, and
                        // no node lookup is done.
                        val s = reader.classifier.classify(
                            TouchAction.DOWN, ev.rawX, ev.rawY, ev.eventTime, ev.pointerCount, false
                        )
                        reader.handle(s)
                    } else {
                        // Touch outside the keyboard: look up the node under the finger
                        val r = reader.service.rootInActiveWindow
                        // With no active window root, the hit is empty. Otherwise the root is
                        // recycled in finally, even if findAt throws.
                        val hit = if (r == null) {
                            HitResult(null, 0, 0L, false)
                        } else {
                            try {
                                reader.nodeFinder.findAt(r, w3.a_2.r(ev.rawX), w3.a_2.r(ev.rawY))
                            } finally {
                                r.recycle()
                            }
                        }
                        reader.onHit.invoke(hit)
                        val node = hit.node
                        // Every down outside the keyboard replaces currentTarget, with null when
                        // nothing was hit.
                        reader.currentTarget = node
                        val down = reader.classifier.classify(
                            TouchAction.DOWN, ev.rawX, ev.rawY, ev.eventTime, ev.pointerCount, node != null
                        )
                        reader.handle(down)
                        // WAIT schedules the long-press runnable at downTime plus longPressTimeout
                        // on the uptime clock. For example, a down at 10000 ms with a 500 ms
                        // timeout fires at 10500 ms.
                        if (down == TouchDecision.WAIT) {
                            reader.handler.postAtTime(reader.longPressRunnable, ev.downTime + reader.longPressTimeout)
                        }
                    }
                } else {
                    // Standard masked action codes are mapped here. ACTION_POINTER_UP (6) and all
                    // other codes become OTHER, and every non-down event is classified with the
                    // last flag false.
                    val cvsAction = when (ev.actionMasked) {
                        1 -> TouchAction.UP
                        2 -> TouchAction.MOVE
                        3 -> TouchAction.CANCEL
                        5 -> TouchAction.POINTER_DOWN
                        else -> TouchAction.OTHER
                    }
                    val r = reader.classifier.classify(
                        cvsAction, ev.rawX, ev.rawY, ev.eventTime, ev.pointerCount, false
                    )
                    reader.handle(r)
                }
            } else {
                reader.cancelPending()
                if (!reader.dispatchAction(4)) {
                    reader.passThrough()
                }
            }
            Unit
        }
        20 -> {
            (arg as MutableState<Boolean>).value = false
            val viewModel = target as SkinTrialDraftViewModel
            viewModel.draftText.value = TextFieldValue()
            Unit
        }
        21 -> {
            // Loads the installed skins on the calling thread, using the context in arg, and
            // passes the result to the loader.
            val localInstalled = SkinStore.loadInstalled(arg as Context)
            (target as SkinLibraryLoader).invoke(localInstalled)
            Unit
        }
        // Returns whatever setGenderPreference returns, unlike most kinds.
        22 -> (target as SettingsRepository).setGenderPreference(arg as Gender)
        23 -> dispatchPending()
        // arg is handed to runOnUi, which decides when it runs; this branch does not call it
        // directly.
        24 -> {
            (target as ComposeImeService).runOnUi(arg as () -> Unit)
            Unit
        }
        25 -> {
            (target as ComposeImeService).flowRuntime().commit(arg as CommitPayload, false)
            Unit
        }
        26 -> {
            (target as ComposeImeService).commitText(arg as String)
            Unit
        }
        27 -> {
            val pending = arg as Long?
            val service = target as ComposeImeService
            // Any non-null arg, whatever its value, only marks the current panel inactive; a null
            // arg replaces the panel state with its cleared() form.
            val next = if (pending != null) {
                val current = service.panelState()
                current.copy(active = false)
            } else {
                service.panelState().cleared()
            }
            service.updatePanelState(next)
            Unit
        }
        28 -> {
            val service = target as ComposeImeService
            // The learning session is cleared before the record is saved, so it is already null if
            // the save throws.
            service.setLearningSession(null)
            service.learningRepository().save(arg as ProfileRecord)
            Unit
        }
        else -> (target as StepRunner).transform.invoke(arg as StepInput)
    }
}
