package com.valmetia.newime.app

import android.content.Context
import androidx.startup.AppInitializer
import com.sdk.nordevex.AppContextProvider
import device.MemoryKeyStoreProvider
import java.io.File
import app.remote.AccountType
import app.remote.AuthRepository
import app.settings.backup.SettingsRepository
import app.settings.backup.SideSymbolEntry
import app.start.Screens
import app.settings.backup.UserSettings
import backend.LocalBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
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
            // The flag SDK's start-up initializer, as androidx.startup runs it on a device, gives the cache its place.
            AppInitializer.getInstance(application).initializeComponent(AppContextProvider::class.java)
            assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
            application.startPrivacyRuntime()
            val config = runBlocking {
                withTimeout(15_000) { application.appContentRepository.observeFeatureFlags().first { it.setupCopy.heroTitle == "快写输入法 · 本地" } }
            }
            // Remote flags can switch a capability off; keys the server does not set keep the bundled values.
            assertFalse(config.featureFlags.friendChatEnabled)
            assertTrue(config.setupCopy.tagline.isNotBlank())
            // The fetched features are kept for the next start, which reads them before the network answers.
            assertTrue(File(application.filesDir, "NordeVex-KMM/FeatureCache.txt").readText().contains("IME_SETUP_COPY"))
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }

    /** From the start, the local backend's new-user defaults set the long-press time of a user who has no settings of their own. */
    @Test
    fun theBackendsNewUserDefaultsSetTheLongPressTime() {
        val server = LocalBackend.startDefault()
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val repository = application.userSettingsRepository
        try {
            assertTrue(repository.setPrivacyAgreementAccepted(true))
            application.startPrivacyRuntime()
            Screens.await(describe = { "long-press time ${repository.settings.value.longPressTimeoutMs}" }) { repository.settings.value.longPressTimeoutMs == 700 }
            assertEquals(700, SettingsRepository(application).settings.value.longPressTimeoutMs)
            assertTrue(repository.preferences.getBoolean("nordevex_defaults_applied", false))
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }

    /**
     * The remote new-user defaults go into the settings of a user who has none of their own only as
     * the settings backup's format takes them; settings it refuses store nothing, and a later run tries again.
     */
    @Test
    fun remoteNewUserDefaultsAreStoredOnlyAsTheSettingsBackupTakesThem() {
        val server = LocalBackend.startDefault()
        server.features["IME_NEW_USER_DEFAULTS"] = mapOf("candidateTextSize" to 40)
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val repository = application.userSettingsRepository
        try {
            assertTrue(repository.setPrivacyAgreementAccepted(true))
            // A blank side symbol, which the backup refuses.
            val symbols = repository.settings.value.sidebarPinyinSymbols
            repository.mutableSettings.value = repository.settings.value.copy(sidebarPinyinSymbols = symbols + SideSymbolEntry("", ""))
            application.startPrivacyRuntime()
            runBlocking { withTimeout(15_000) { application.appContentRepository.observeFeatureFlags().first { it.newUserDefaultsJson != null } } }
            runBlocking { application.initializeLocalRuntime() }
            assertEquals(UserSettings().candidateTextSize, repository.settings.value.candidateTextSize)
            assertFalse(repository.preferences.getBoolean("nordevex_defaults_applied", false))
            repository.mutableSettings.value = repository.settings.value.copy(sidebarPinyinSymbols = symbols)
            runBlocking { application.initializeLocalRuntime() }
            assertEquals(40, repository.settings.value.candidateTextSize)
            assertTrue(repository.preferences.getBoolean("nordevex_defaults_applied", false))
            // The cloud-voice consent the agreement gave is local state: neither a sign of own settings nor replaced by the defaults.
            assertTrue(repository.settings.value.cloudSpeechConsentAccepted)
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }

    /** The app's own start builds the business clients: a guest session comes back, asked for with the device headers. */
    @Test
    fun afterThePrivacyAgreementTheAppGetsAGuestSessionWithItsDeviceHeaders() {
        MemoryKeyStoreProvider.install()
        val server = LocalBackend.startDefault()
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        try {
            assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
            application.startPrivacyRuntime()
            val auth = application.accountRepositoryLazy.value as AuthRepository
            val session = runBlocking { withTimeout(30_000) { auth.sessionState.first { it.loginType == AccountType.GUEST } } }
            val account = server.accountOf(session.token)
            assertEquals("GGDF-ZMJP-001", account.channel)
            val distinctId = application.getSharedPreferences("client_device_headers", Context.MODE_PRIVATE).getString("distinct_id", null)
            assertEquals(distinctId, account.distinctId)
            runBlocking { withTimeout(15_000) { application.privacyRuntimeActive.first { it } } }
        } finally {
            application.revokePrivacyRuntime()
            server.stop()
        }
    }
}
