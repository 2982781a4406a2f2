/*
 * Robolectric tests that run AdRefreshLoop.loadAndEmit against a local backend and a
 * PendingRewardStore, and check how stored reward-ad entries are settled. Each test starts
 * LocalBackend and points the app's network at it. It publishes the backend's base URL into a
 * BusinessApiRuntime, builds a MembershipManager on a production session, and seeds the store with
 * entries at a given stage. The loop gets a monitor that reports a validated network, a new Mutex,
 * a ready flag set to true and a GrantCallback that records each granted claim. The tests then
 * assert the stored stages and the recorded grants.
 */
package app.ads

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.mutableStateOf
import app.config2.BusinessApiRuntime
import app.config2.NetworkMonitor
import app.config2.RemoteConfigHolder
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import backend.LocalBackend
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import reward.MembershipManager
import reward.RewardAdClaim
import reward.RewardAdOrderPayload
import reward.RewardCategory
import reward.RewardMembershipType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRefreshLoopTest {
    /**
     * The Robolectric application, shared by the connectivity shadow, the session storage and
     * every store instance, so stores built in one test read the same persisted data.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** The device's network is up and validated. */
    private suspend fun validatedNetwork(): NetworkMonitor {
        // The capabilities are set on the currently active network, so a monitor built afterwards
        // sees both INTERNET and VALIDATED; the monitor is returned only after awaitValidated has
        // finished.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val validated = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        return NetworkMonitor(context).apply { awaitValidated() }
    }

    /**
     * Builds a REQUEST_PENDING entry with no order number yet, whose created and updated times are
     * the same moment. The grant digest is the request id's letters and digits, padded with '0' to
     * 32 characters: "ad_lost_answer" gives "adlostanswer" followed by 20 zeros.
     */
    private fun pending(owner: reward.RewardAssets, requestId: String, requestExpiresAt: Instant) = System.currentTimeMillis().let { now ->
        PendingRewardAd(
            ownerUid = owner.userUid, ownerTypeName = owner.userType.name, grantDigest = requestId.filter(Char::isLetterOrDigit).padEnd(32, '0'),
            placementName = AdPlacement.REWARD_FREE_VIP.name, sceneName = RewardCategory.FREE_MEMBERSHIP.name, requestId = requestId,
            stage = AdStage.REQUEST_PENDING, requestExpiresAt = requestExpiresAt.toString(), createdAtEpochMillis = now, updatedAtEpochMillis = now,
        )
    }

    /** A reward watched while the server was unreachable stays stored, and is claimed once the server is back. */
    @Test
    fun aPendingRewardStoredWhileTheServerWasDownIsClaimedWhenItIsBack() = runBlocking {
        // Stopped again in finally, so a failed assertion does not leave the backend running for
        // later tests.
        val server = LocalBackend.startDefault()
        try {
            BackendSupport.wireNetwork(context)
            // The holder carries the backend's base URL and no extra header values.
            val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
            val manager = MembershipManager(AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)), runtime)
            // Supplies the owner uid and user type for the stored entry; the account must not be
            // VIP before the reward is claimed.
            val assets = manager.refreshMembership()
            assertFalse(assets.vip)
            val requestId = "ad_request1"
            // Creates the server-side order for the request id; its orderNo, adPlacementId and
            // expiresAt are copied into the stored entry, so the claim refers to a real order.
            val order = manager.submitAdRewardOrder(RewardAdOrderPayload(requestId, RewardCategory.FREE_MEMBERSHIP, null))
            val now = System.currentTimeMillis()
            val store = PendingRewardStore(context)
            // The reward ad reported its reward for the order: stored as verified, as the claim's first step does.
            store.add(PendingRewardAd(
                ownerUid = assets.userUid, ownerTypeName = assets.userType.name, grantDigest = "0123456789abcdef0123456789abcdef",
                placementName = AdPlacement.REWARD_FREE_VIP.name, sceneName = RewardCategory.FREE_MEMBERSHIP.name,
                requestId = requestId, stage = AdStage.VERIFIED_PENDING_CLAIM, orderNo = order.orderNo,
                adPlacementId = order.adPlacementId, expiresAt = order.expiresAt, eventId = "ad_event1",
                rewardedAt = Instant.now().toString(), createdAtEpochMillis = now, updatedAtEpochMillis = now,
            ))
            val network = validatedNetwork()
            val granted = mutableListOf<RewardAdClaim>()
            val ready = mutableStateOf(true)
            // Each pass gets a new Mutex but the same store, ready flag and callback, so the three
            // passes differ only in whether the server is reachable.
            val retry = suspend { AdRefreshLoop.loadAndEmit(network, Mutex(), manager, ready, store, GrantCallback { granted += it }) }

            // With the server down, one pass must leave the entry at VERIFIED_PENDING_CLAIM and
            // grant nothing, so the entry is kept for the next try.
            server.stop()
            retry()
            assertEquals(listOf(AdStage.VERIFIED_PENDING_CLAIM), store.loadAll().map { it.stage })
            assertTrue(granted.isEmpty())

            // Restarts on the loopback address with the port from the backend.port system
            // property, 443 when it is unset.
            server.start(InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port", 443)))
            retry()
            // Once the server answers, exactly one claim is granted, for the stored order, and the
            // entry moves to RECONCILED.
            assertEquals(listOf(order.orderNo), granted.map { it.orderNo })
            assertEquals(listOf(AdStage.RECONCILED), store.loadAll().map { it.stage })
            // The server recorded the claim: the account is a free member now, and a second try claims nothing.
            assertEquals(RewardMembershipType.FREE, manager.refreshMembership().membershipType)
            // A third pass must not grant the RECONCILED entry again, so the count stays at one.
            retry()
            assertEquals(1, granted.size)
        } finally {
            server.stop()
        }
    }

    /**
     * A reward whose order request got no answer stays stored as requested until the end of the server's
     * business day: once the server answers, it is ordered again under its request id (the server hands
     * back the order it made for that id), ready for its video; an expired request is dropped.
     */
    @Test
    fun aRequestWhoseOrderNeverArrivedIsOrderedAgainUntilItExpires() = runBlocking {
        val server = LocalBackend.startDefault()
        try {
            BackendSupport.wireNetwork(context)
            val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
            val manager = MembershipManager(AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)), runtime)
            val assets = manager.refreshMembership()
            // The expiry comes from the server through the manager; it must lie in the future for
            // the live entry to survive the pass.
            val expiry = RewardAdHelper.fetchExpiryInstant(manager)
            assertTrue(expiry.isAfter(Instant.now()))
            val store = PendingRewardStore(context)
            store.add(pending(assets, "ad_lost_answer", expiry))
            // Expired a minute ago, so the pass must drop it rather than order it again.
            store.add(pending(assets, "ad_yesterday", Instant.now().minusSeconds(60)))
            // The first request reached the server; its answer was lost.
            val order = manager.submitAdRewardOrder(RewardAdOrderPayload("ad_lost_answer", RewardCategory.FREE_MEMBERSHIP, null))
            val granted = mutableListOf<RewardAdClaim>()
            // A single pass over both entries with a validated network and the server up.
            AdRefreshLoop.loadAndEmit(validatedNetwork(), Mutex(), manager, mutableStateOf(true), store, GrantCallback { granted += it })

            // single() asserts that the expired entry is gone. The remaining entry carries the
            // order number the server had already made for its request id.
            val stored = store.loadAll().single()
            assertEquals(listOf("ad_lost_answer", order.orderNo), listOf(stored.requestId, stored.orderNo))
            assertEquals(AdStage.ORDER_READY, stored.stage)
            assertTrue(granted.isEmpty())
            // Ordering again grants nothing; the reward still waits for its video, so the account
            // stays non-VIP.
            assertFalse(manager.refreshMembership().vip)
        } finally {
            server.stop()
        }
    }
}
