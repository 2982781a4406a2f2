package com.valmetia.newime.app

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import app.Analytics
import app.nordevex.NordeVexManager
import backend.LocalBackend
import device.MemoryKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.runBlocking
import reward.MembershipManager
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application from the manifest: its start, and the runtime that waits for the privacy agreement. */
@RunWith(RobolectricTestRunner::class)
class ValmetiaNewApplicationTest {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication

    @Test
    fun privacyGatedRuntimeStartsOnlyAfterAcceptanceAndStopsOnWithdrawal() {
        // onCreate injected the repositories and set the bundled content.
        assertEquals("https://content.example/api/open/", application.appContentRepository.defaultsFlow.value.networkConfig.businessApiBaseUrl)

        // A holder starts the main runtime: without the agreement nothing privacy-gated runs. The hide-icon
        // setting turns the launcher entry off; the keyboard's own launches still reach MainActivity.
        application.userSettingsRepository.updateBooleanPref("ime_hide_icon_enabled", true) { it.copy(imeHideIconEnabled = true) }
        application.startMainRuntime()
        val launcher = ComponentName(application.packageName, "${application.packageName}.LauncherActivity")
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, application.packageManager.getComponentEnabledSetting(launcher))
        assertNull(application.packageManager.getLaunchIntentForPackage(application.packageName))
        assertNotNull(application.packageManager.resolveActivity(Intent(application, MainActivity::class.java), 0))
        assertFalse(application.privacyRuntimeAllowed())
        assertNull(NordeVexManager.sdk)
        assertFalse(Analytics.isEnabled(application))

        // The business API is active once the local backend has given the app a guest session.
        MemoryKeyStoreProvider.install()
        val server = LocalBackend.startDefault()
        assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
        application.startPrivacyRuntime()
        assertTrue(application.privacyRuntimeAllowed())
        assertNotNull(NordeVexManager.sdk)
        assertTrue(Analytics.isEnabled(application))
        val deadline = System.currentTimeMillis() + 15000
        while (!application.businessApiInitializationActive() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        server.stop()
        assertTrue(application.businessApiInitializationActive())

        assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(false))
        application.revokePrivacyRuntime()
        assertFalse(application.privacyRuntimeAllowed())
        assertFalse(application.businessApiInitializationActive())
        // The business API is idle again: a call that waits for it is refused, not sent.
        val refused = runCatching { runBlocking { (application.membershipRepositoryLazy.value as MembershipManager).awaitRuntimeReady() } }
        assertEquals("业务服务暂不可用，请稍后重试", refused.exceptionOrNull()?.message)
        assertNull(NordeVexManager.sdk)
        assertFalse(Analytics.isEnabled(application))
        // Without the agreement a new start stays off.
        application.startPrivacyRuntime()
        assertFalse(application.privacyRuntimeAllowed())
    }

    @Test
    fun aNetworkHoldClosedAfterWithdrawalGivesNothingBack() {
        MemoryKeyStoreProvider.install()
        assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
        val hold = application.acquireNetworkRuntime()!!
        assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(false))
        application.revokePrivacyRuntime()
        hold.close()
        assertEquals(0, application.networkRuntimeCount)
    }
}
