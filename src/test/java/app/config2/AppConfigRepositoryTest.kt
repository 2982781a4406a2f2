package app.config2

import android.app.Application
import app.environment.Environment
import app.nordevex.FeatureHttpClient
import app.nordevex.NordeVexManager
import app.variation.ErrorInfo
import backend.LocalBackend
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
            val done = CompletableFuture<Pair<Boolean, ErrorInfo?>>()
            NordeVexManager.sdk = NordeVexClient(
                NordeVexOptions("sdk-key"),
                ServerOptions("https://cdn.nordevex.io"),
                { success, error -> done.complete(success to error) },
                FeatureHttpClient(OkHttpClient()),
                false,
            )
            assertEquals(true to null, done.get(15, TimeUnit.SECONDS))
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
            server.stop()
        }
    }
}
