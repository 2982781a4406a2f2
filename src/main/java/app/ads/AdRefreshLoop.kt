/*
 * Runs grant dispatch once, then again for each item received from a channel. run stops early when
 * enabled or enabledState is false or the network is invalid, and these are checked only at the
 * start. The loop ends when the channel closes or the coroutine is cancelled. loadAndEmit rechecks
 * readiness and network, dispatches grant callbacks under the mutex, then cancels free membership
 * grants for the accepted ones if still ready.
 */
package app.ads

import androidx.compose.runtime.State
import reward.MembershipManager
import app.config2.NetworkMonitor
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex

class AdRefreshLoop(
    private val enabled: Boolean,
    private val network: NetworkMonitor,
    private val items: ReceiveChannel<*>,
    private val enabledState: State<Boolean>,
    private val mutex: Mutex,
    private val session: MembershipManager,
    private val readyState: State<Boolean>,
    private val config: PendingRewardStore,
    private val callback: GrantCallback
) {
    suspend fun run() {
        if (!enabled) return
        if (!enabledState.value) return
        if (!network.checkValidNetwork()) return
        loadAndEmit(network, mutex, session, readyState, config, callback)
        for (signal in items) {
            loadAndEmit(network, mutex, session, readyState, config, callback)
        }
    }

    companion object {
        suspend fun loadAndEmit(
            network: NetworkMonitor,
            mutex: Mutex,
            session: MembershipManager,
            readyState: State<Boolean>,
            config: PendingRewardStore,
            callback: GrantCallback
        ) {
            if (!RewardAdHelper.readBooleanState(readyState) || !network.checkValidNetwork()) return
            // The finally block releases the mutex even if dispatch throws, so a failed pass
            // cannot block later passes.
            mutex.lock(null)
            val accepted = try {
                RewardAdHelper.dispatchGrantCallbacks(
                    session,
                    config,
                    callback,
                    { RewardAdHelper.readBooleanState(readyState) },
                )
            } finally {
                mutex.unlock(null)
            }
            // Readiness is read again after unlocking, since it may have changed during dispatch.
            if (accepted.isNotEmpty() && RewardAdHelper.readBooleanState(readyState)) {
                RewardAdHelper.cancelFreeMembershipGrants(session, accepted)
            }
        }
    }
}
