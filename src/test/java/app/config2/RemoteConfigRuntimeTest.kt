package app.config2

import app.nordevex.NordeVexManager
import app.start.Screens
import app.ui3.ApplicationWarmupJob
import backend.LocalBackend
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Remote config keys that the started app follows, from the local backend's flag endpoint. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigRuntimeTest {
    private val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication

    private fun withStartedRuntime(server: LocalBackend, block: () -> Unit) {
        try {
            assertTrue(application.userSettingsRepository.setPrivacyAgreementAccepted(true))
            application.startPrivacyRuntime()
            runBlocking { withTimeout(15_000) { NordeVexManager.state.first { it.parametersLoaded } } }
            block()
        } finally {
            application.revokePrivacyRuntime()
            AgreementRepository.pending = emptyList()
            server.stop()
        }
    }

    @Test
    fun theRemoteLegalAgreementsStandOverTheBundledOnesOfTheSameHost() {
        val server = LocalBackend.startDefault()
        server.features["IME_LEGAL_AGREEMENTS"] = listOf(
            mapOf("title" to "会员服务协议", "label" to "《会员服务协议》", "url" to "https://ime.service.example/agreements/member-2.html", "version" to "2"),
            mapOf("title" to "用户协议", "label" to "《用户协议》", "url" to "https://other.example/user.html", "version" to "9"),
        )
        withStartedRuntime(server) {
            // The bundled agreements, as the main runtime's start reads them.
            AgreementRepository.loadDocuments(application)
            runBlocking { withTimeoutOrNull(15_000) { while (AgreementRepository.findDocument("《会员服务协议》")?.version != "2") kotlinx.coroutines.delay(20) } }
            assertEquals(NordeVexManager.getFeatureJson("IME_LEGAL_AGREEMENTS"), "2", AgreementRepository.findDocument("《会员服务协议》")?.version)
            assertEquals("https://ime.service.example/agreements/member-2.html", AgreementRepository.findDocument("会员服务协议")?.url)
            // An agreement on another host leaves the bundled one in place.
            assertEquals("1", AgreementRepository.findDocument("《用户协议》")?.version)
        }
    }

    @Test
    fun theFlagsAreFetchedAgainAtTheRemoteRefreshInterval() {
        val server = LocalBackend.startDefault()
        server.features["IME_RUNTIME_TUNING"] = mapOf("nordeVexRefreshIntervalMs" to 60_000)
        withStartedRuntime(server) {
            val tuned = runBlocking { withTimeoutOrNull(15_000) { application.appContentRepository.observeFeatureFlags().first { it.runtimeTuning.nordeVexRefreshIntervalMs == 60_000L } } }
            assertTrue("${NordeVexManager.state.value}", tuned != null)
            // The start's own fetches are over once the state stands still for a second.
            var revision = -1L
            while (revision != NordeVexManager.state.value.refreshRevision) { revision = NordeVexManager.state.value.refreshRevision; Thread.sleep(1_000) }
            server.features["IME_SETUP_COPY"] = mapOf("heroTitle" to "新标题")
            // The refresh loop waits on the main looper's clock, which the test moves on a minute at a time.
            val job = CoroutineScope(Dispatchers.Main).launch { ApplicationWarmupJob(application).run() }
            var minutes = 0
            while (minutes < 6) {
                ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
                minutes++
                if (runBlocking { withTimeoutOrNull(2_000) { application.appContentRepository.observeFeatureFlags().first { it.setupCopy.heroTitle == "新标题" } } } != null) break
            }
            job.cancel()
            // The bundled interval is five minutes; the remote one is a minute.
            assertTrue("fetched after $minutes minutes", minutes <= 3)
        }
    }

    @Test
    fun theStartReadsAndDecodesTheBundledConfigFilesAheadOfTheScreens() {
        application.startMainRuntime()
        val repository = application.appContentRepository
        Screens.await(describe = { "cached: " + repository.objectCache.keys }) {
            synchronized(repository.objectCache) { "object:point_reading_app_rules.json" in repository.objectCache }
        }
        synchronized(repository.objectCache) {
            assertTrue(repository.parsedCache.keys.containsAll(ConfigDefaults.configTable.values))
            assertTrue(repository.objectCache["object:member_page_config.json"] is MemberPageConfig)
            // A file that is not bundled is cached as its default, so it is not looked for again.
            assertEquals(ConfigDefaults.dialectPhrases, repository.objectCache["object:voice_input_languages.json"])
            assertEquals(repository.parseConfig(null), repository.objectCache["object:ad_config.json"])
        }
    }
}
