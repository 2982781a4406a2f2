/*
 * Starts a placement reward grant only when privacy is granted, the network is valid and the
 * placement is in the free VIP set. It also requires that no pending or launched job is still
 * active. The launched job is written to launchedJobState before it runs, and the
 * PlacementLockFlow receives that same state.
 */
package app.ads

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.config2.NetworkMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import reward.MembershipManager

internal class PlacementGrantHandler(
    val adsConfig: NetworkMonitor,
    val scope: CoroutineScope,
    val privacyGranted: State<Boolean>,
    val pendingJobState: MutableState<Job?>,
    val launchedJobState: MutableState<Job?>,
    val placementCoordinator: P3.a_2,
    val launcher: AdController,
    val adManager: I3.i_2,
    val adRegistry: MembershipManager,
    val logger: PendingRewardStore,
    val tracker: PlacementTracker,
    val sessionState: State<AdSession>,
    val consentState: State<Boolean>,
    val adsEnabledState: State<Boolean?>
) : (AdPlacement, String) -> Unit {
    override operator fun invoke(placement: AdPlacement, grantKey: String) {
        if (!RewardAdHelper.readBooleanState(privacyGranted)) return
        if (!adsConfig.isNetworkValid()) return
        if (!RewardAdHelper.freeVipSet.contains(placement)) return
        
        val activeJob = pendingJobState.value
        // A pending job that is still active blocks the grant, while a null or finished one does
        // not.
        if (activeJob?.isActive == true) return
        
        val launched = launchedJobState.value
        // The check "!= true" covers both a null job and a completed one, so no second flow starts
        // while the previous one is active.
        if (launched?.isActive != true) {
            // Starting lazily means the job is stored in launchedJobState before its body can run.
            val oneTimeScope = scope.launch(start = CoroutineStart.LAZY) {
                PlacementLockFlow(
                    placementCoordinator, launcher, placement, grantKey, adManager, adRegistry, logger, tracker, 
                    sessionState, consentState, privacyGranted, adsEnabledState, launchedJobState
                ).invoke(this)
            }
            launchedJobState.value = oneTimeScope
            oneTimeScope.start()
        }
    }
}
