/*
 * Shows a reward ad for one placement while holding a shared mutex, so invocations that share that
 * mutex run one at a time. Activity and config are read from Compose state when the call runs.
 * Listener and callback are passed as providers, so the helper sees later values. Afterwards
 * lockState is cleared only if it still holds the job running this call.
 */
package app.ads

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import reward.MembershipManager
import kotlin.coroutines.cancellation.CancellationException

internal class PlacementLockFlow(
    private val mutex: Mutex,
    private val repository: AdController,
    private val placement: AdPlacement,
    private val placementId: String,
    private val adHolder: AdStateHolder,
    private val adLoader: MembershipManager,
    private val adSession: PendingRewardStore,
    private val adCallback: AdCallback,
    private val activityState: State<ComponentActivity?>,
    private val configState: State<AppAdUiState?>,
    private val listenerState: State<RewardAdEventListener?>,
    private val callbackState: State<PermissionCallback?>,
    private val lockState: MutableState<Job?>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // lock() suspends until the mutex is free, and the inner finally releases it even on
            // failure or cancellation.
            mutex.lock()
            try {
                // With no activity, nothing is shown, but the lock is still taken and released.
                activityState.value?.let {
                    RewardAdHelper.showRewardAd(
                            activity = it,
                            repository = repository,
                            configState = configState.value,
                            placement = placement,
                            placementId = placementId,
                            adHolder = adHolder,
                            adLoader = adLoader,
                            adSession = adSession,
                            adCallback = adCallback,
                            onAdShowed = {},
                            eventListenerProvider = { listenerState.value },
                            callbackProvider = { callbackState.value },
                                allowBlocked = true,
                            onAdFinished = {}
                    )
                }
            } finally {
                mutex.unlock()
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the generic catch below does not swallow it.
            throw e
        } catch (e: Exception) {
            // Failures while showing the ad are ignored; only cancellation propagates.
        } finally {
            // Comparing with this scope's Job stops an older run that is finishing from clearing a
            // newer job stored in lockState.
            if (lockState.value == scope.coroutineContext[Job]) {
                lockState.value = null
            }
        }
    }
}
