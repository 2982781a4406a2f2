/*
 * Robolectric tests of AdController. One checks that ad decisions, presentation and the splash
 * consent flow stay blocked until the privacy agreement is accepted in SettingsRepository. The
 * other checks that show() returns ShowNotReady, instead of blocking the main thread, while a
 * second preload is held partway through an SDK restart. Both build the controller from
 * repositories over the Robolectric application and run suspend calls through onMain.
 */
package app.ads

import android.app.Application
import androidx.activity.ComponentActivity
import app.config2.AppConfigRepository
import app.config2.BusinessApiRuntime
import app.coroutines.CoroutineDispatchers
import app.environment.Environment
import app.remote.AuthRepository
import app.remote.ClientSessionStorage
import app.settings.backup.SettingsRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdControllerTest {
    /**
     * Runs block on MainScope and idles the main looper every 5 ms until it completes, so work
     * posted back to the main thread can progress. getCompleted rethrows block's exception, and
     * the loop never ends if block never completes.
     */
    private fun <T> onMain(block: suspend () -> T): T {
        val result = MainScope().async { block() }
        while (!result.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        return result.getCompleted()
    }

    @Test
    fun adsStartOnlyAfterThePrivacyAgreement() {
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsRepository(app)
        val auth = AuthRepository(ClientSessionStorage(app, Environment.PRODUCTION))
        val controller = AdController(app, AppConfigRepository(app, Environment.PRODUCTION), settings, auth, MembershipManager(auth, BusinessApiRuntime()), CoroutineDispatchers())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Before acceptance shouldShowAd is false and checkPresentable reports PrivacyNotAccepted.
        assertEquals(false, onMain { controller.shouldShowAd(activity) })
        assertEquals(AdLoadError.PrivacyNotAccepted, controller.checkPresentable(activity, true))
        // The splash preload stops at the gate, as showRewardedAd does.
        assertEquals(ShowBlocked(AdLoadError.SdkNotReady), onMain { controller.consentFlow(activity, AdPlacement.SPLASH_APP_LAUNCH, AdRequestContext()) })

        // Accepting flips the same two checks: shouldShowAd becomes true and checkPresentable
        // returns null, meaning nothing blocks presentation.
        settings.setPrivacyAgreementAccepted(true)
        assertEquals(true, onMain { controller.shouldShowAd(activity) })
        assertEquals(null, controller.checkPresentable(activity, true))
    }

    @Test
    fun anAdShownWhileASessionChangeRestartsTheSdkDoesNotHangTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsRepository(app).apply { setPrivacyAgreementAccepted(true) }
        val auth = AuthRepository(ClientSessionStorage(app, Environment.PRODUCTION))
        // The SDK's background step waits while held, so the restart below is surely between its steps.
        val held = AtomicBoolean(false)
        // Each io step runs on a new thread that spins while held is true, so the SDK's background
        // work cannot run until the test clears held.
        val io = Executor { step -> Thread { while (held.get()) Thread.sleep(1); step.run() }.start() }.asCoroutineDispatcher()
        val controller = AdController(app, AppConfigRepository(app, Environment.PRODUCTION), settings, auth, MembershipManager(auth, BusinessApiRuntime()), CoroutineDispatchers(io = io))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val placement = AdPlacement.INTERSTITIAL_MAIN_APP
        assertEquals(true, onMain { controller.preload(activity, placement) })
        // A session change gives the ad UI a new state: the interstitial launcher preloads again,
        // which restarts the SDK under the ad manager's lock, its SDK step resuming on this thread.
        held.set(true)
        // UNDISPATCHED runs the second preload on this thread up to its first suspension, so the
        // restart has begun before show is called.
        val again = MainScope().launch(start = CoroutineStart.UNDISPATCHED) { controller.preload(activity, placement) }
        // Meanwhile the composition shows the ad preloaded before.
        val main = Thread.currentThread()
        // After 5 seconds the watchdog interrupts the main thread, so a show that blocks ends the
        // test instead of hanging it. The finally stops the watchdog as soon as show returns.
        val watchdog = Thread { runCatching { Thread.sleep(5_000); main.interrupt() } }.apply { start() }
        val busy = try { controller.show(activity, placement) } finally { watchdog.interrupt() }
        // Clearing held lets the held step finish. Once the second preload has been joined, a new
        // show must start.
        held.set(false)
        assertEquals(ShowNotReady, busy)
        onMain { again.join() }
        assertEquals(ShowStarted, controller.show(activity, placement))
    }
}
