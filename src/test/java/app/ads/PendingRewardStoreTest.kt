/*
 * Robolectric tests of PendingRewardStore's per-owner reads, claims, entry checks and expiry
 * rules. entry() builds an ORDER_READY FREE_MEMBERSHIP reward for owner u1, with order number "O-"
 * plus the request id and an order expiry one hour after the fixed now. The tests add entries,
 * read them back by owner, claim and expire them, using store instances built on the same
 * application so that they share the persisted data.
 */
package app.ads

import android.app.Application
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import reward.RewardUserType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PendingRewardStoreTest {
    /**
     * Fixed clock at 02:00 UTC; entries built with the default expiresAt expire at 03:00 and stay
     * live, while one given 01:00 has already expired.
     */
    private val now = Instant.parse("2026-12-15T02:00:00Z")
    private val owner = RewardAdOwner("u1", RewardUserType.FORMAL)

    /**
     * The grant digest uses the same padding as the refresh-loop tests: "r1" becomes "r1" followed
     * by 30 zeros.
     */
    private fun entry(requestId: String, uid: String = "u1", expiresAt: String = "2026-12-15T03:00:00Z") = PendingRewardAd(
        ownerUid = uid, ownerTypeName = "FORMAL", grantDigest = requestId.filter(Char::isLetterOrDigit).padEnd(32, '0'),
        placementName = "REWARD_FREE_VIP", sceneName = "FREE_MEMBERSHIP", requestId = requestId,
        stage = AdStage.ORDER_READY, orderNo = "O-$requestId", adPlacementId = "p1", expiresAt = expiresAt,
        createdAtEpochMillis = 1L, updatedAtEpochMillis = 1L,
    )

    @Test
    fun storesThePendingRewardPerOwnerAndClaimsIt() {
        val store = PendingRewardStore(RuntimeEnvironment.getApplication())
        assertTrue(store.add(entry("r1")))
        assertTrue(store.add(entry("r2", uid = "u2")))
        // Entry r2 belongs to u2, so a read for u1 returns only r1.
        assertEquals(listOf("r1"), store.getForOwner(owner).map { it.requestId })
        // The stored JSON survives a new store instance.
        val claimed = PendingRewardStore(RuntimeEnvironment.getApplication())
            .claimForOwner(owner, "r1", "2026-12-15T02:30:00Z", 2L)
        assertEquals(AdStage.RECONCILED, claimed?.stage)
        // An unknown request id claims nothing and returns null.
        assertNull(store.claimForOwner(owner, "missing", "2026-12-15T02:30:00Z", 2L))
    }

    @Test
    fun rejectsInvalidEntriesAndDropsExpiredOrders() {
        val store = PendingRewardStore(RuntimeEnvironment.getApplication())
        // add returns false for a placement other than the reward one, and for a request id
        // containing a space and '!'.
        assertFalse(store.add(entry("r1").copy(placementName = "SPLASH_APP_LAUNCH")))
        assertFalse(store.add(entry("bad id!")))
        store.add(entry("old", expiresAt = "2026-12-15T01:00:00Z"))
        store.add(entry("new"))
        // Its order has expired too, but as a verified reward awaiting its claim it must survive
        // removeExpired.
        store.add(entry("verified", expiresAt = "2026-12-15T01:00:00Z").copy(
            stage = AdStage.VERIFIED_PENDING_CLAIM, eventId = "e1", rewardedAt = "2026-12-15T00:59:00Z"))
        // removeExpired returns true because "old" was dropped; the list is sorted since the read
        // order is not part of the check.
        assertTrue(store.removeExpired(now))
        assertEquals(listOf("new", "verified"), store.getForOwner(owner).map { it.requestId }.sorted())
    }
}
