/*
 * Robolectric tests of how AppConfigRepository merges remote config over the bundled defaults. The
 * first test runs NordeVexManager's flag SDK against LocalBackend and waits on its state flow,
 * first for a completed refresh and then, after the server stops, for a failed fetch. It resets
 * the manager's shared state in finally. The other tests write key-to-JSON maps straight into
 * rawConfigFlow and read the checked result through the repository's observe and merge methods.
 */
package app.config2

import android.app.Application
import androidx.startup.AppInitializer
import app.environment.Environment
import app.nordevex.FeatureHttpClient
import app.nordevex.NordeVexManager
import app.nordevex.NordeVexState
import app.nordevex.NordeVexUpdateFunction
import backend.LocalBackend
import com.sdk.nordevex.AppContextProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
        // The flag SDK's start-up initializer, as androidx.startup runs it, gives the cache its place.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(AppContextProvider::class.java)
        val server = LocalBackend.startDefault()
        try {
            // enabled and sdk are shared state on NordeVexManager; the finally block restores them
            // and the state flow, so later tests see the defaults.
            NordeVexManager.enabled = true
            NordeVexManager.sdk = NordeVexClient(
                NordeVexOptions("valmetia-new-ime"),
                ServerOptions("https://cdn.nordevex.io"),
                NordeVexUpdateFunction(NordeVexManager.revision, 0),
                FeatureHttpClient(OkHttpClient()),
                true,
            )
            // Waits up to 15 seconds for a refreshRevision above 0, that is, a completed refresh,
            // which must have loaded parameters without an error.
            val state = withTimeout(15_000) { NordeVexManager.state.first { it.refreshRevision > 0 } }
            assertEquals(null, state.errorMessage)
            assertTrue(state.parametersLoaded)
            val repository = AppConfigRepository(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
            // Reads the SDK's values into the repository before the merged config is taken.
            repository.refresh()

            val config = repository.getMergedConfig()
            // Remote flags only switch a capability off; the others keep their defaults.
            assertFalse(config.featureFlags.friendChatEnabled)
            assertTrue(config.featureFlags.voiceInputEnabled)
            assertTrue(config.weeklyActivityEnabled)
            // The agreements list comes from the server.
            assertEquals(listOf("《用户协议》", "《隐私政策》"), repository.observeAboutConfig().first())
            // A key the server does not set falls back to the bundled file.
            assertEquals(repository.parseConfig(null), repository.getAdConfig())
            // Next start with the server gone: the cached features still answer, and the failed
            // fetch is reported in the state.
            server.stop()
            // A new client with the same options, built while the server is down.
            val offline = NordeVexClient(
                NordeVexOptions("valmetia-new-ime"),
                ServerOptions("https://cdn.nordevex.io"),
                NordeVexUpdateFunction(NordeVexManager.revision, 0),
                FeatureHttpClient(OkHttpClient()),
                true,
            )
            NordeVexManager.sdk = offline
            // The flag still reads "true" from the cache although the server is gone.
            assertEquals("true", NordeVexManager.stringValue("IME_WEEKLY_ACTIVITY_ENABLED"))
            // The failed fetch must surface as an errorMessage while parametersLoaded stays true.
            val failed = withTimeout(15_000) { NordeVexManager.state.first { it.errorMessage != null } }
            assertTrue(failed.parametersLoaded)
        } finally {
            NordeVexManager.sdk = null
            NordeVexManager.enabled = false
            NordeVexManager.stateFlow.value = NordeVexState()
            // The server may already be stopped on the success path, so a second stop is wrapped.
            runCatching { server.stop() }
        }
    }

    @Test
    fun customerServiceConfigKeepsOnlyTrustedLinksAndAPhoneNumber() = runBlocking {
        val repository = AppConfigRepository(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
        repository.rawConfigFlow.value = mapOf(
            "IME_CUSTOMER_SERVICE_CONFIG" to """{"support":{"phone":"call 400","url":"https://other.example/chat","wechat":"kf"},
                "faqs":[{"title":"a","url":"http://ime.service.example/a"},{"title":"","url":""},{"title":"b","url":"https://ime.service.example/b"}]}""",
        )
        val config = repository.observeCustomerService().first()
        // An untrusted link and a phone with letters fall back to the (empty) bundled values; FAQs
        // with no title or an untrusted link are dropped one by one.
        assertEquals(CustomerSupportConfig(wechat = "kf"), config.support)
        assertEquals(listOf(CustomerServiceFaq("b", "https://ime.service.example/b")), config.faqs)
    }

    @Test
    fun theAboutPageKeepsOnlyAgreementsOfTheBundledHostsAndAPlainRecordText() = runBlocking {
        // Loads the bundled documents first, so the repository knows which agreement names they
        // contain.
        AgreementRepository.loadDocuments(RuntimeEnvironment.getApplication())
        val repository = AppConfigRepository(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
        repository.rawConfigFlow.value = mapOf("IME_APP_ABOUT_CONFIG" to """{"agreements":["《用户协议》"],"icpRecordText":"ICP 1"}""")
        // Both values pass the checks and are taken as sent.
        assertEquals(AboutConfig(agreements = listOf("《用户协议》"), icpRecordText = "ICP 1"), repository.observeAboutPage().first())
        // One agreement that no bundled document names, or a control character, brings back the bundled values.
        repository.rawConfigFlow.value = mapOf("IME_APP_ABOUT_CONFIG" to """{"agreements":["《用户协议》","《别处协议》"],"icpRecordText":"ICP\u0007"}""")
        assertEquals(AboutConfig(), repository.observeAboutPage().first())
    }

    @Test
    fun theBusinessApiMovesOnlyToAnHttpsAddressOnItsOwnHost() {
        val repository = AppConfigRepository(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)
        val bundled = "https://content.example/api/open/"
        // Defaults replaced so that the bundled base URL, and with it the accepted host, is
        // content.example.
        repository.defaultsFlow.value = NordeVexAppConfig(networkConfig = NetworkConfig(bundled, Environment.PRODUCTION))
        // Writes the override for the given URL and returns the base URL the merge settles on.
        fun baseUrlFor(url: String): String {
            repository.rawConfigFlow.value = mapOf("IME_NETWORK_CONFIG" to """{"businessApiBaseUrl":"$url"}""")
            return repository.getMergedConfig().networkConfig.businessApiBaseUrl
        }
        // Same host over https with another path is accepted.
        assertEquals("https://content.example/api/v2/", baseUrlFor("https://content.example/api/v2/"))
        // Refused in turn: plain http, another host, an explicit port and a query string; each
        // falls back to the bundled URL, and the refused URL is the assertion message.
        for (refused in listOf("http://content.example/api/v2/", "https://other.example/api/", "https://content.example:8443/api/", "https://content.example/api/?k=1")) {
            assertEquals(refused, bundled, baseUrlFor(refused))
        }
    }
}
