package com.valmetia.newime.app.ad

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import app.ads.AdController
import app.ads.AdEvent
import app.ads.AdPlacement
import app.ads.AdRefreshLoop
import app.ads.GrantCallback
import app.ads.AdRequestContext
import app.ads.AdStage
import app.ads.PendingRewardAd
import app.ads.PendingRewardStore
import app.ads.RewardAdHelper
import app.ads.RewardAdOwner
import app.ads.RewardClaimFailed
import app.ads.RewardClaimContinuation
import app.ads.RewardClaimResult
import app.ads.RewardClaimSkipped
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.ui2.VideoPlayerLambda
import app.ui3.InjectingApplication
import app.ui3.RecomposeModifier0
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import reward.MembershipManager
import reward.RewardCategory

/**
 * The member page's "watch a video for free membership": returns the click handler. One claim
 * runs at a time; [onResult] gets the claim's outcome. Leaving the page cancels it.
 */
@Composable
fun rememberTaskRewardAdLauncher(
    controller: AdController,
    membershipManager: MembershipManager,
    onResult: (RewardClaimResult) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val activity = context.findComponentActivity()
    val scope = rememberCoroutineScope()
    val pendingJob = remember { mutableStateOf<Job?>(null) }
    val rewardFlag: MutableState<Boolean> = remember { mutableStateOf(false) }
    val rewardPollingJob = remember { mutableStateOf<Job?>(null) }
    val rewards = remember { MutableStateFlow<AdEvent?>(null) }
    val loadWatchdog = remember { MutableStateFlow<Job?>(null) }
    val store = remember(context) { PendingRewardStore(context) }
    DisposableEffect(controller, store) {
        // While the launcher is shown, the controller's reward listener (ActionHandler kind 17)
        // feeds [rewards]; leaving resets it and cancels the claim.
        VideoPlayerLambda(controller, rewards, loadWatchdog, rewardFlag, store, pendingJob, rewardFlag, rewardPollingJob)(this) as DisposableEffectResult
    }
    return remember(controller, membershipManager, activity) {
        launcher@{
            if (activity == null || pendingJob.value?.isActive == true) return@launcher
            RewardAdHelper.setBooleanState(rewardFlag, true)
            pendingJob.value = scope.launch {
                val result = try {
                    claimFreeMembership(activity, controller, membershipManager, store, rewards)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    RewardClaimFailed(e.message ?: "广告奖励领取失败，请稍后重试")
                } finally {
                    RewardAdHelper.setBooleanState(rewardFlag, false)
                }
                onResult(result)
            }
        }
    }
}

/**
 * Orders a reward on the server (or takes up the account's order still open), then RewardClaimContinuation shows the reward ad of that order (its ad placement id)
 * and claims it once the ad reported its reward; the pending reward is kept in [store] at each
 * step, so a claim that failed can be taken up again.
 */
suspend fun claimFreeMembership(
    activity: ComponentActivity,
    controller: AdController,
    membershipManager: MembershipManager,
    store: PendingRewardStore,
    rewards: Flow<AdEvent?>,
): RewardClaimResult = coroutineScope {
    val placement = AdPlacement.REWARD_FREE_VIP
    val offer = membershipManager.fetchAdRewardConfig()
    if (!offer.enabled || offer.limited || offer.remainingTimes == 0) {
        return@coroutineScope RewardClaimFailed(offer.limitedText ?: "今日次数已用完")
    }
    val assets = membershipManager.refreshMembership()
    val owner = RewardAdOwner(assets.userUid, assets.userType)
    val active = { isActive }
    // An order of this account still open (its video was closed early, or its request was ordered
    // again later) is watched first; a request whose order never arrived is ordered again.
    store.removeExpired(Instant.now())
    val open = store.getForOwner(owner).firstOrNull { it.stage == AdStage.ORDER_READY || it.stage == AdStage.REQUEST_PENDING }
    val requested = open ?: System.currentTimeMillis().let { now ->
        PendingRewardAd(
            ownerUid = owner.userUid,
            ownerTypeName = owner.userType.name,
            grantDigest = UUID.randomUUID().toString().replace("-", ""),
            placementName = placement.name,
            sceneName = RewardCategory.FREE_MEMBERSHIP.name,
            requestId = "ad_" + UUID.randomUUID().toString().replace("-", ""),
            stage = AdStage.REQUEST_PENDING,
            requestExpiresAt = RewardAdHelper.fetchExpiryInstant(membershipManager).toString(),
            createdAtEpochMillis = now,
            updatedAtEpochMillis = now,
        )
    }
    if (open == null && !store.add(requested)) return@coroutineScope RewardClaimFailed("广告奖励状态保存失败，请稍后重试")
    if (requested.stage == AdStage.REQUEST_PENDING) RewardAdHelper.requestRewardOrder(owner, requested, membershipManager, store, active)
    val ready = store.getForOwner(owner).singleOrNull { it.requestId == requested.requestId && it.stage == AdStage.ORDER_READY }
        ?: return@coroutineScope RewardClaimSkipped
    val orderNo = ready.orderNo!!
    val template = Ref.ObjectRef<PendingRewardAd>().apply { element = ready }
    RewardClaimContinuation(controller, activity, placement, AdRequestContext(rewardOrderId = orderNo, placementIdOverride = ready.adPlacementId), active, active, store, owner, template, membershipManager, rewards, orderNo, {})(this)
}

/**
 * A reward stored as pending (its video was watched, its claim did not go through, e.g. while the
 * server was unreachable) is claimed later: AdRefreshLoop tries at the start and on each resume, while
 * the privacy agreement is accepted, the page is resumed and the network is up; [onGranted] gets
 * each reward so claimed.
 */
@Composable
fun PendingRewardClaims(membershipManager: MembershipManager, privacyAccepted: Boolean, onGranted: GrantCallback) {
    val context = LocalContext.current
    val lifecycleState = LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val resumed = remember { derivedStateOf { lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED) } }
    val privacy = rememberUpdatedState(privacyAccepted)
    val network = remember(context) {
        ((context.applicationContext as InjectingApplication).generatedComponent() as RecomposeModifier0).networkMonitorProvider.get()
    }
    val store = remember(context) { PendingRewardStore(context) }
    val mutex = remember { Mutex() }
    val resumes = remember { Channel<Unit>(Channel.CONFLATED) }
    LifecycleResumeEffect(resumes) {
        resumes.trySend(Unit)
        onPauseOrDispose {}
    }
    LaunchedEffect(membershipManager, privacyAccepted) {
        AdRefreshLoop(true, network, resumes, privacy, mutex, membershipManager, resumed, store, onGranted).run()
    }
}

private fun Context.findComponentActivity(): ComponentActivity? =
    generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<ComponentActivity>().firstOrNull()
