/*
 * Runs one real application instance against LocalBackend and checks three stages in order: the
 * attribution SDK stays unstarted when either condition is missing, launching MainActivity after
 * setup starts it, and starting the privacy runtime sends exactly one activation report. The
 * stages share the application's settings and the SDK's static init time, so they cannot be
 * reordered.
 */
package app.ui3

import app.settings.backup.Gender
import backend.LocalBackend
import com.bytedance.ads.convert.BDConvert
import com.valmetia.newime.app.MainActivity
import com.valmetia.newime.app.ValmetiaNewApplication
import device.MemoryKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AttributionTest {
    @Test
    fun attributionStartsAfterTheSetupOnlyWithTheFlagAndThePrivacyAgreementAndReportsTheActivation() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        MemoryKeyStoreProvider.install()
        val server = LocalBackend.startDefault()
        val settings = application.userSettingsRepository
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The feature flag off, or no privacy agreement: the SDK is not started.
        settings.setPrivacyAgreementAccepted(true)
        // First call: agreement accepted but the third argument false; second call: the reverse.
        // Neither may start the SDK, so its init time stays 0.
        AttributionInitializer.init(activity, StateValueGetter(settings), false, true)
        settings.setPrivacyAgreementAccepted(false)
        AttributionInitializer.init(activity, StateValueGetter(settings), true, true)
        assertEquals(0L, BDConvert.getInitTime())

        // Once the setup is done, the main activity's start starts it, and the reported start time is kept.
        settings.setPrivacyAgreementAccepted(true)
        // An accepted agreement plus a chosen gender stand for the finished setup that the
        // activity start checks.
        settings.setGenderPreference(Gender.FEMALE)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Polls at most 50 times at 20 ms, about one second, idling the main looper while the init
        // time is still 0.
        repeat(50) { if (BDConvert.getInitTime() == 0L) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }
        assertTrue(BDConvert.getInitTime() > 0L)
        // awaitInitialization must return the very time the SDK itself reports.
        assertEquals(BDConvert.getInitTime(), runBlocking { AttributionInitializer.awaitInitialization() })

        // With the business API up, the activation report (package, SDK start time) reaches the backend.
        application.startPrivacyRuntime()
        // Each call takes a fresh filtered snapshot of the received requests while holding the
        // list's monitor.
        val reports = { synchronized(server.received) { server.received.filter { it.startsWith("POST attribution/juliang/active") } } }
        // Waits up to 500 × 20 ms, about ten seconds, for the first activation report.
        repeat(500) { if (reports().isEmpty()) Thread.sleep(20) }
        // Stopped before counting, so the count of exactly one is taken from a list that no longer
        // grows.
        server.stop()
        assertEquals(1, reports().size)
        assertTrue(reports()[0].contains("\"packageCode\":\"${application.packageName}\""))
        // Revoked at the end, undoing startPrivacyRuntime.
        application.revokePrivacyRuntime()
    }
}
