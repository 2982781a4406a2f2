/*
 * Robolectric tests of AdManager, built on a PangleAdLoader, the bundled ad_config.json and a
 * frequency store fixed to UTC. They cover a splash's load, show and close cycle with its daily
 * cap, and personalization requests that block loads until applied to the SDK. They also cover
 * refusals for VIP users, excluded user types and disabled placements, an invalid reward that
 * leaves its pending order untouched, and cancellation during initSafely. Each manager's SDK
 * callbacks are collected on MainScope, fed back into the manager and recorded as event names;
 * onMain pumps the main looper while suspend calls finish.
 */
package app.ads

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import app.config2.AdConfig
import app.config2.AdConfigParser
import app.config2.PlacementKey
import app.config2.UserType
import app.ui2.ActionHandler
import app.coroutines.CoroutineDispatchers
import com.bytedance.sdk.openadsdk.PlaceholderAdView
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import nordevex.runtime.AdCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    /**
     * Shared by every manager built in a test, and by the collectors started in manager().
     */
    private val callbacks = AdCallbacks()
    /**
     * Event names in the order the callbacks flow emitted them, checked as a whole list.
     */
    private val events = mutableListOf<AdEvent3>()

    // The bundled ad config, with the splash's user type and daily cap changed.
    private fun config(dailyLimit: Int = 0, userType: UserType = UserType.ALL): AdConfig {
        // The !! fails the test at once if the bundled config does not parse.
        val bundled = AdConfigParser.parseAdConfig(app.assets.open("ad_config.json").reader().readText())!!
        val splash = bundled.placements.getValue(PlacementKey.SPLASH_APP_LAUNCH).copy(userType = userType, dailyLimit = dailyLimit)
        // The + replaces only the splash entry, so every other placement keeps its bundled
        // settings.
        return bundled.copy(placements = LinkedHashMap(bundled.placements + (PlacementKey.SPLASH_APP_LAUNCH to splash)))
    }

    private fun manager(config: AdConfig): AdManager {
        // Every manager built here reads and writes the same preferences file for its frequency
        // counts.
        val prefs = app.getSharedPreferences("valmetia_new_ad_frequency", Context.MODE_PRIVATE)
        val manager = AdManager(PangleAdLoader(app, CoroutineDispatchers()), config, AdFrequencyStore(prefs, ZoneId.of("UTC")), callbacks, true, { activity }, { })
        // As AdController does: the shown ad's callbacks go back to the manager one at a time.
        MainScope().launch { callbacks.events.collect { manager.onSdkCallback(it) } }
        MainScope().launch { callbacks.flow.collect { events += it.name } }
        return manager
    }

    private fun <T> onMain(block: suspend () -> T): T {
        val result = MainScope().async { block() }
        while (!result.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return result.getCompleted()
    }

    /**
     * The base request context. Tests derive VIP and reward-order variants from it with copy.
     */
    private val user = AdRequestContext(channel = "GGDF-ZMJP-001", deviceId = "device-1")

    @Test
    fun splashLoadsShowsAndClosesAfterItsCountdown() {
        val manager = manager(config(dailyLimit = 1))
        onMain { manager.initialize(true) }
        assertEquals(ListClickCallback, manager.state.value.sdkState)
        // The splash load must answer LoadOutcome2.Skipped before show is called.
        assertEquals(LoadOutcome2.Skipped, onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, user) })
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        assertEquals(ShowStarted, onMain { manager.show(activity, AdPlacement.SPLASH_APP_LAUNCH, container, user) })
        // Idling runs the posted work that attaches the placeholder ad view to the container.
        ShadowLooper.idleMainLooper()
        assertTrue(container.getChildAt(0) is PlaceholderAdView)
        // Advancing the looper clock by 5 seconds runs the countdown. The empty onMain then lets
        // the close callback reach the manager, so the view is removed and the placement returns
        // to Idle.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        onMain { }
        assertEquals(0, container.childCount)
        assertEquals(Idle, manager.state.value.placements[AdPlacement.SPLASH_APP_LAUNCH])
        assertEquals(listOf(AdEvent3.AD_LOAD_START, AdEvent3.AD_LOAD_SUCCESS, AdEvent3.AD_SHOW, AdEvent3.AD_CLOSE), events)
        // The daily cap of one is used up.
        assertEquals(ShowBlocked(AdLoadError.DailyLimitReached), onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, user) })
    }

    @Test
    fun personalizedAdsSwitchReachesTheSdkBeforeAnyAd() {
        val loader = PangleAdLoader(app, CoroutineDispatchers())
        val prefs = app.getSharedPreferences("valmetia_new_ad_frequency", Context.MODE_PRIVATE)
        val manager = AdManager(loader, config(), AdFrequencyStore(prefs, ZoneId.of("UTC")), callbacks, true, { activity }, { })
        onMain { manager.initialize(true) }
        // Right after initialize(true), the SDK's privacy controller allows personal
        // recommendation.
        assertTrue(loader.privacyController.isCanUsePersonalRecommend())
        // Asked for but not yet applied: no ad until the SDK has it.
        manager.stateHolder.request(false)
        assertEquals(ShowBlocked(AdLoadError.PersonalizationNotApplied), onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, user) })
        onMain { manager.updatePersonalization(false) }
        assertEquals(false, loader.privacyController.isCanUsePersonalRecommend())
        assertEquals(LoadOutcome2.Skipped, onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, user) })
    }

    @Test
    fun membersAndExcludedUsersGetNoAds() {
        val manager = manager(config(userType = UserType.LOGGED_IN_ONLY))
        onMain { manager.initialize(true) }
        val vip = user.copy(isVip = true, userId = "u1")
        assertEquals(ShowBlocked(AdLoadError.VipAdFree), onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, vip) })
        assertEquals(ShowBlocked(AdLoadError.UserTypeNotAllowed), onMain { manager.load({ activity }, AdPlacement.SPLASH_APP_LAUNCH, user) })
        // A second manager whose config disables BANNER_MINE_CENTER. The first manager still
        // collects the same callbacks.
        val disabled = manager(config().let { it.copy(placements = LinkedHashMap(it.placements + (PlacementKey.BANNER_MINE_CENTER to it.placements.getValue(PlacementKey.BANNER_MINE_CENTER).copy(enabled = false)))) })
        onMain { disabled.initialize(true) }
        assertEquals(ShowBlocked(AdLoadError.PlacementDisabled), onMain { disabled.load({ activity }, AdPlacement.BANNER_MINE_CENTER, user) })
    }

    @Test
    fun aRewardTheSdkReportsAsNotValidIsNeitherStoredNorHandedToTheClaim() {
        // An order of the free-membership reward, ready for its video, as the launcher stores it.
        val store = PendingRewardStore(app)
        val now = System.currentTimeMillis()
        // add must accept the entry: an order at stage ORDER_READY that expires 1800 seconds, 30
        // minutes, after now.
        assertTrue(store.add(PendingRewardAd("u1", "TOURIST", "0".repeat(32), "REWARD_FREE_VIP", "FREE_MEMBERSHIP", requestId = "ad_req1",
            stage = AdStage.ORDER_READY, orderNo = "R1", adPlacementId = "REWARD_FREE_VIP", expiresAt = Instant.ofEpochMilli(now).plusSeconds(1800).toString(),
            createdAtEpochMillis = now, updatedAtEpochMillis = now)))
        // The reward launcher's listener, as its effect installs it.
        val rewards = MutableStateFlow<AdEvent?>(null)
        // The reward launcher's listener reads the pending order from store, and its reward output
        // lands in rewards.
        callbacks.listener = ActionHandler(rewards, null, null, store, 17)
        val manager = manager(config())
        onMain { manager.initialize(true) }
        val watcher = user.copy(rewardOrderId = "R1")
        assertEquals(LoadOutcome2.Skipped, onMain { manager.load({ activity }, AdPlacement.REWARD_FREE_VIP, watcher) })
        assertEquals(ShowStarted, onMain { manager.show(activity, AdPlacement.REWARD_FREE_VIP, null, watcher) })
        // The envelope below carries this showing's generation and id, as an SDK callback for it
        // would.
        val session = manager.pendingPlacements.getValue(AdPlacement.REWARD_FREE_VIP)
        // The SDK's reward callback says the reward is not valid.
        callbacks.sdkEvents.tryEmit(AdClientCallbackEnvelope(AdPlacement.REWARD_FREE_VIP, session.generation, session.id, SelectionInfo(false)))
        // Yields until the reward callback has been recorded. Only then can the checks below show
        // that no reward was passed on and the stored stage is still ORDER_READY.
        onMain { while (AdEvent3.REWARD_CALLBACK !in events) kotlinx.coroutines.yield() }
        assertEquals(null, rewards.value)
        assertEquals(listOf(AdStage.ORDER_READY), store.loadAll().map { it.stage })
    }

    @Test
    fun aStartCancelledDuringThePersonalizationCallStopsThere() {
        val manager = manager(config())
        var applied: PersonalizationApplyResult? = null
        // cancel() cancels the scope before initSafely runs. runCatching swallows the resulting
        // exception, so applied stays null unless initSafely returns normally despite the
        // cancellation.
        onMain { runCatching { coroutineScope { cancel(); applied = manager.initSafely(true) } } }
        assertEquals(null, applied)
    }
}
