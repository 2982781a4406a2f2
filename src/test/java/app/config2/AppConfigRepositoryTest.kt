package app.config2

import android.app.Application
import app.environment.Environment
import app.nordevex.FeatureHttpClient
import app.nordevex.NordeVexManager
import app.nordevex.NordeVexUpdateFunction
import backend.LocalBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import nordevex.NordeVexBuilder
import nordevex.runtime.NordeVexClient
import nordevex.value.NordeVexOptions
import nordevex.value.ServerOptions
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppConfigRepositoryTest {
    @Test
    fun remoteConfigFromTheFlagEndpointReachesTheAppConfig() = runBlocking {
        val server = LocalBackend.startDefault()
        try {
            val builder = NordeVexBuilder()
            NordeVexManager.enabled = true
            NordeVexManager.sdk = NordeVexClient(
                NordeVexOptions(builder.sdkKey),
                ServerOptions(builder.apiHost),
                NordeVexUpdateFunction(NordeVexManager.revision, 0),
                FeatureHttpClient(OkHttpClient()),
                false,
            )
            val state = withTimeout(15_000) { NordeVexManager.state.first { it.refreshRevision > 0 } }
            assertEquals(null, state.errorMessage)
            assertTrue(state.parametersLoaded)
            val repository = AppConfigRepository(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
            repository.refresh()

            val config = repository.getMergedConfig()
            // Remote flags only switch a capability off; the others keep their defaults.
            assertFalse(config.featureFlags.photoReadEnabled)
            assertTrue(config.featureFlags.voiceInputEnabled)
            assertTrue(config.weeklyActivityEnabled)
            assertEquals(listOf("user", "privacy"), repository.observeAboutConfig().first())
            // A key the server does not set falls back to the bundled file.
            assertEquals(repository.parseConfig(null), repository.getAdConfig())
        } finally {
            NordeVexManager.sdk = null
            NordeVexManager.enabled = false
            server.stop()
        }
    }
}
