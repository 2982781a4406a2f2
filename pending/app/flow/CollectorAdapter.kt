/*
 * Implements one FlowCollector whose emit branches on an integer kind. Kinds 0 to 4 act as flow
 * stages: capturing downstream errors, skipping the first value, forwarding while a predicate
 * holds, finding the first match, and sending START on subscription. The remaining kinds react to
 * app state by picking a home tab, reloading account data or clearing input method service work.
 * Each instance keeps its mutable state in a Ref, State or callback supplied by its creator, who
 * can read that holder after collection. Kinds 2 and 3 end collection early by throwing
 * AbortSignal with this instance.
 */
package app.flow

import androidx.compose.runtime.State
import app.config.AbortSignal
import app.config2.HomeTab2
import app.home.state.HomeUiState
import app.ime.util2.ListUtils
import app.remote.ClientSession
import app.settings.backup.HandwritingAdaptationSettings
import app.settings.backup.UserSettings
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

// Shared collector for flow operators and app-level collect blocks; `kind` selects the behaviour.
internal class CollectorAdapter(
    private val kind: Int,
    private val downstream: Any,
    private val state: Any,
) : FlowCollector<Any?> {
    // The Boolean only selects this overload, which takes the state before the downstream.
    constructor(kind: Int, state: Any, swapped: Boolean, downstream: Any) : this(kind, downstream, state)

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Any failure from downstream is stored in the shared ref before it is rethrown, so
            // the ref's holder can see which exception came from downstream.
            0 -> try {
                (downstream as FlowCollector<Any?>).emit(value)
            } catch (error: Throwable) {
                (state as Ref.ObjectRef<Any?>).element = error
                throw error
            }
            1 -> {
                // The counter starts at whatever the creator set. From zero, emissions a, b, c
                // give: a raises it to 1 and is dropped, then b and c pass through.
                val counter = state as Ref.IntRef
                if (counter.element >= 1) {
                    (downstream as FlowCollector<Any?>).emit(value)
                } else {
                    counter.element++
                }
            }
            2 -> {
                // Values are forwarded while the predicate returns true. The first false throws
                // before emitting, so that value never reaches downstream.
                val result = (state as suspend (Any?) -> Boolean)(value)
                if (!result) throw AbortSignal(this)
                (downstream as FlowCollector<Any?>).emit(value)
            }
            // The first value matching the predicate is stored and collection aborts. Nothing is
            // emitted downstream.
            3 -> if ((downstream as suspend (Any?) -> Boolean)(value)) {
                (state as Ref.ObjectRef<Any?>).element = value
                throw AbortSignal(this)
            }
            4 -> onSubscriptionCount((value as Number).toInt())
            5 -> {
                val a = value as Number
                // A null column or a null tab type skips the callback.
                val column = ListUtils.getOrNull(a.toInt(), (downstream as HomeUiState).tabs)
                val type = column?.type
                if (type != null) (state as (HomeTab2) -> Unit)(type)
            }
            6 -> run {
                collectSession(value as ClientSession)
            }
            7 -> run {
                // Without current privacy acceptance, the cached voices are cleared and pending
                // jobs are cancelled before the recognition count is recorded.
                val c = (value as UserSettings).isPrivacyAgreementAcceptedCurrent()
                val service = downstream as ComposeImeService
                if (!c) {
                    (service.pendingVoices.cache as LinkedHashMap<*, *>).clear()
                    service.handwritingPrefetchJob?.cancel(null)
                    service.prefetchKey = null
                    service.candidateJob?.cancel(null)
                    service.deferredActionJob?.cancel(null)
                    service.recordRecognitionCount()
                }
                val holder = state as Ref.BooleanRef
                // The ref holds the previous feedback flag, so the request is cancelled only on a
                // true-to-false change: true then false cancels, but false then false does not.
                if (holder.element && !value.imeFeedbackEnabled) {
                    service.cancelFeedbackRequest()
                }
                holder.element = value.imeFeedbackEnabled
            }
            8 -> run {
                val value = value as HandwritingAdaptationSettings
                val existing = state as Ref.ObjectRef<Any?>
                // Only settings that differ, by equals, from the last stored value reset the
                // handwriting session and clear handwritingSource.
                if (value != existing.element) {
                    val service = downstream as ComposeImeService
                    service.persistTimingProfile()
                    service.getHandwritingSession().reset()
                    service.setInputState(
                        service.getInputState().copy(handwritingSource = null)
                    )
                }
                existing.element = value
            }
            else -> run {
                val current = value as Boolean
                val holder = downstream as Ref.BooleanRef
                // True arms the flag. It is never cleared here, so every false received after any
                // true invokes the callback again.
                if (current) {
                    holder.element = true
                } else if (holder.element) {
                    (state as State<() -> Unit>).value.invoke()
                }
            }
        }
    }

    // Sends START once, on the first positive subscriber count.
    private suspend fun onSubscriptionCount(count: Int) {
        // Counts of zero or below are ignored. The flag stays true, so a count that drops to zero
        // and then rises never sends START again.
        if (count > 0) {
            val started = state as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (downstream as FlowCollector<Any?>).emit(SharingCommand.START)
            }
        }
    }

    // Refreshes the account, then reloads the member data when the session key changes.
    private suspend fun collectSession(session: ClientSession) {
        val viewModel = downstream as MinePageViewModel
        viewModel.accountRepository.invalidate()
        // Refresh failures are swallowed, so the session key check still runs.
        runCatching { viewModel.accountRepository.refresh() }
        val loggedIn = session.isLoggedIn()
        // For example, user 42 logging out changes "42:true" to "42:false", which resets the
        // member data.
        val key = session.userId + ":" + loggedIn
        if (viewModel.lastSessionKey != key) {
            viewModel.lastSessionKey = key
            val repository = viewModel.memberRepository
            repository.reset()
            // When logged out, or while the UI is already loading, the repository is only reset
            // and nothing is loaded.
            if (loggedIn && !viewModel.uiState.value.isLoading) {
                when (viewModel.targetSection) {
                    "subscription" -> repository.loadSubscription()
                    "message" -> repository.loadMessages()
                    else -> repository.loadAll(null)
                }
            }
        }
    }
}
