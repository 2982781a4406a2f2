/*
 * Runs the task reward ad flow under Robolectric against a local backend that is started once for
 * the class. The constructor wires the network and builds the repositories that an AdController
 * needs. pressWatchVideo then mounts the compose launcher on a real activity, invokes it and waits
 * until a placeholder ad view is the newest child of the content view. Tests then check three
 * things: the controller's event stream, the pending reward records persisted for the activity,
 * and the claim result that the launcher hands to its callback. Only the first press sets the
 * content; later presses in the same test reuse the stored launcher.
 */
package com.valmetia.newime.app.ad

import android.app.Application
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.ads.AdController
import app.ads.AdEvent3
import app.ads.AdStage
import app.ads.PendingRewardStore
import app.ads.RewardClaimFailed
import app.ads.RewardClaimResult
import app.ads.RewardClaimSucceeded
import app.config2.AppConfigRepository
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.coroutines.CoroutineDispatchers
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.settings.backup.SettingsRepository
import backend.LocalBackend
import com.bytedance.sdk.openadsdk.PlaceholderAdView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager
import reward.RewardMembershipType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskRewardAdControllerTest {
    companion object {
        /**
         * lateinit and shared by every test in the class: startServer assigns it before the first
         * test and stopServer stops it after the last.
         */
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Polls for up to 20 seconds of wall time, draining the main looper and sleeping 5 ms between
     * checks, so results posted back to the main thread get run. The condition is evaluated once
     * more by assertTrue after the loop, so the test fails only if it is still false at the
     * deadline.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /**
     * Property initializers and the init block run in textual order, so app and activity already
     * exist when the init block below uses app.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val membership: MembershipManager
    private val controller: AdController
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private var result: RewardClaimResult? = null
    /**
     * A getter, so the content view is looked up again on every access rather than captured once.
     */
    private val content get() = activity.findViewById<ViewGroup>(android.R.id.content)!!
    /**
     * The last child of the content view, or null when that child is not a PlaceholderAdView; the
     * tests treat a non-null value as the reward video being on screen and use its close button.
     */
    private val overlay get() = content.getChildAt(content.childCount - 1) as? PlaceholderAdView

    /**
     * The privacy agreement is marked accepted before AdController is built, and the runtime is
     * given the local backend's base URL with an empty config map.
     */
    init {
        BackendSupport.wireNetwork(app)
        val settings = SettingsRepository(app).apply { setPrivacyAgreementAccepted(true) }
        val auth = AuthRepository(ClientSessionStorage(app, Environment.PRODUCTION))
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        membership = MembershipManager(auth, runtime)
        controller = AdController(app, AppConfigRepository(app, Environment.PRODUCTION), settings, auth, membership, CoroutineDispatchers())
    }

    /** The member page's button: the launcher, pressed; returns once the reward video is on screen. */
    private var launch: (() -> Unit)? = null

    private fun pressWatchVideo() {
        // The composition stores the launcher in launch, and its callback writes each claim result
        // into result. Idling the looper lets the composition run, so launch is set before the
        // non-null assertion invokes it.
        if (launch == null) activity.setContent { launch = rememberTaskRewardAdLauncher(controller, membership) { result = it } }
        ShadowLooper.idleMainLooper()
        launch!!()
        idleUntil { overlay != null }
    }

    @Test
    fun theRewardVideoIsLoadedForThePlacementItsOrderNames() {
        val loaded = mutableListOf<String?>()
        // Collection starts on the main scope before the press, so load-start events emitted
        // during it are recorded; only the placement id of AD_LOAD_START events is kept, and it
        // may be null.
        MainScope().launch { controller.adEvents.collect { if (it.name == AdEvent3.AD_LOAD_START) loaded += it.common.placementId } }
        pressWatchVideo()
        // The server's order names the ad placement to watch (not the bundled config's 890000003).
        assertEquals(listOf(PendingRewardStore(activity).loadAll().single().adPlacementId), loaded)
    }

    @Test
    fun aVideoClosedBeforeItsEndGrantsNothingAndItsOrderIsWatchedOnTheNextTry() {
        pressWatchVideo()
        // Closing the overlay here ends the video before any reward callback.
        overlay!!.closeButton.performClick()
        // No reward callback comes within the confirmation wait.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Runs after the main looper clock has been advanced 3 seconds, so tasks delayed within
        // that window have already had their chance to run.
        idleUntil { result != null }
        assertEquals(RewardClaimFailed("未完成广告任务，奖励仍可继续领取"), result)
        // memberships.value?.vip is null when no membership state is loaded, and null is not equal
        // to false, so this also requires the state to be present and not VIP.
        assertEquals(false, membership.memberships.value?.vip)
        // single() also asserts that exactly one pending record remains after the failed attempt.
        val kept = PendingRewardStore(activity).loadAll().single()
        assertEquals(AdStage.ORDER_READY, kept.stage)

        // The next press plays the video of the order kept, and its reward is granted.
        result = null
        // The launcher stored on the first press is invoked again; setContent is not repeated.
        pressWatchVideo()
        // Advances the main looper clock 5 seconds so delayed playback tasks run. The wait below
        // then requires the store to hold exactly one record, at stage VERIFIED_PENDING_CLAIM.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        idleUntil { PendingRewardStore(activity).loadAll().map { it.stage } == listOf(AdStage.VERIFIED_PENDING_CLAIM) }
        // Closing after verification is what leads to the claim result here, in contrast with the
        // early close above.
        overlay!!.closeButton.performClick()
        idleUntil { result != null }
        // The cast throws if the result is a failure, so this also asserts success; the claimed
        // order is the one kept from the first attempt.
        assertEquals(kept.orderNo, (result as RewardClaimSucceeded).claim.orderNo)
        // After the successful claim the store still holds exactly one record, the one with the
        // kept request id.
        assertEquals(listOf(kept.requestId), PendingRewardStore(activity).loadAll().map { it.requestId })
    }
}
