package com.valmetia.newime.app

import backend.LocalBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The started app, after the privacy agreement, takes its remote config from the local backend's flag endpoint. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigStartTest {
    @Test
    fun afterThePrivacyAgreementTheRemoteConfigReachesTheAppConfig() {
        val server = LocalBackend.startDefault()
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        try {
            assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
            application.startPrivacyRuntime()
            val config = runBlocking {
                withTimeout(15_000) { application.appContentRepository.observeFeatureFlags().first { it.setupCopy.heroTitle == "快写输入法 · 本地" } }
            }
            // Remote flags can switch a capability off; keys the server does not set keep the bundled values.
            assertFalse(config.featureFlags.photoReadEnabled)
            assertTrue(config.setupCopy.tagline.isNotBlank())
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }
}
