/*
 * Robolectric test of when the main-app interstitial may load and show. A real AdController is
 * built on the application with privacy accepted, and rememberAppMainInterstitialLauncher is
 * composed with a route and a splash-cooldown flag held in mutable state. The test checks
 * canShowInterstitial directly, then flips the cooldown, the VIP flag and the route in turn. The
 * placement must stay Idle until the route is a main route. After that a PlaceholderAdView has to
 * appear in the activity's view tree and the placement must report PlacementShowing.
 */
package app.ads

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import app.config2.AppConfigRepository
import app.config2.BusinessApiRuntime
import app.coroutines.CoroutineDispatchers
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.ClientSessionStorage
import app.settings.backup.SettingsRepository
import com.bytedance.sdk.openadsdk.PlaceholderAdView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppAdUiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val configs = AppConfigRepository(app, Environment.PRODUCTION)
    /**
     * Consent is recorded before the controller is built, so the controller is created with
     * privacy accepted.
     */
    private val settings = SettingsRepository(app).apply { setPrivacyAgreementAccepted(true) }
    private val auth = AuthRepository(ClientSessionStorage(app, Environment.PRODUCTION))
    /**
     * The MembershipManager gets an empty BusinessApiRuntime with nothing published.
     */
    private val controller = AdController(app, configs, settings, auth, MembershipManager(auth, BusinessApiRuntime()), CoroutineDispatchers())
    /**
     * The activity is set up and given window focus.
     */
    private val activityController = Robolectric.buildActivity(ComponentActivity::class.java).setup().windowFocusChanged(true)
    private val activity = activityController.get()

    /**
     * Only isVip varies between calls; the ad config, privacy and personalized-ads flags are
     * fixed.
     */
    private fun uiState(isVip: Boolean) = AppAdUiState(configs.getAdConfig(), privacyAccepted = true, personalizedAdsEnabled = true, isVip = isVip)

    /**
     * Depth-first search from the decor view; returns the first PlaceholderAdView found, or null
     * when none is attached.
     */
    private fun placeholder(view: View = activity.window.decorView): PlaceholderAdView? = when (view) {
        is PlaceholderAdView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { placeholder(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Pumps the main looper every 5 ms for at most 10 seconds, then asserts the condition, so a
     * placement that never shows fails the test instead of hanging it.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    @Test
    fun theInterstitialShowsOnlyOnAMainRouteAfterTheSplashCooldown() {
        val route = mutableStateOf("settings")
        val cooldownElapsed = mutableStateOf(false)
        activity.setContent {
            // The route is read during composition, so changing route.value recomposes and the
            // lambda hands the launcher the new route.
            val current = route.value
            rememberAppMainInterstitialLauncher(controller, uiState(false), isResumed = true, splashCooldownElapsed = cooldownElapsed.value) { current }
        }
        // Runs the main looper one second ahead while the cooldown flag is still false.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Still within the splash cooldown: nothing is loaded, nothing shown.
        assertEquals(Idle, controller.stateFlow.value.placements[AdPlacement.INTERSTITIAL_MAIN_APP])
        assertFalse(canShowInterstitial(activity, controller, cooldownElapsed, mutableStateOf(true), mutableStateOf(uiState(false))))

        cooldownElapsed.value = true
        // The same non-VIP state that was refused during the cooldown is allowed once it has
        // elapsed; a VIP state is refused even then.
        assertTrue(canShowInterstitial(activity, controller, cooldownElapsed, mutableStateOf(true), mutableStateOf(uiState(false))))
        assertFalse(canShowInterstitial(activity, controller, cooldownElapsed, mutableStateOf(true), mutableStateOf(uiState(true))))
        // Earlier the route was "settings" and nothing showed; switching to "home" is what lets
        // the launcher load and show.
        route.value = "home"
        idleUntil { placeholder() != null }
        assertEquals(PlacementShowing, controller.stateFlow.value.placements[AdPlacement.INTERSTITIAL_MAIN_APP])
    }
}
