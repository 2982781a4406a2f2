/*
 * Checks where PhraseSyncManager's results end up: the snapshot held by PhraseGroupStore. It first
 * triggers the sync by constructing a HomeViewModel, then checks across a refresh that fails. The
 * collaborators are lazy properties, so the first use of auth runs wireNetwork. The sync manager
 * needs auth, so building it also triggers that wiring. savedPhrases reopens the production store
 * on every call and flattens each group into a name-to-phrases pair. It returns null until some
 * snapshot has been saved. The class shares one backend, which the failure test stops and then
 * starts again.
 */
package app.remote

import android.app.Application
import app.config2.AppConfigRepository
import app.config2.PhraseGroupStore
import app.config2.StateHolder
import app.environment.Environment
import app.settings.backup.SettingsRepository
import app.skin.PackageStore
import app.skin.SkinInstaller
import app.skin.SkinPackageStore
import app.skin.download.ImeServiceBridge
import backend.LocalBackend
import com.valmetia.newime.feature.home.HomeViewModel
import image.cache.ImageCache
import image.cache.PreloadPhase
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The common phrases synced from the server become the saved list that the keyboard's phrase panel reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhraseSyncTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * wireNetwork runs inside this initialiser, so the network is wired the first time auth, or
     * anything built on auth, is touched.
     */
    private val auth by lazy { BackendSupport.wireNetwork(context); AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)) }
    private val config by lazy { AppConfigRepository(context, Environment.PRODUCTION) }
    private val cache by lazy { ImageCache(context, lazy { OkHttpClient() }) }
    private val sync by lazy { PhraseSyncManager(config, auth, Environment.PRODUCTION, StateHolder(), cache.runtime, cache) }
    // The keyboard service's phrase panel reads this store's snapshot.
    private fun savedPhrases() = PhraseGroupStore(context, Environment.PRODUCTION, 0).loadSnapshot()?.groups?.map { it.name to it.phrases }

    @Test
    fun openingTheHomePageSyncsThePhrasesForTheKeyboardPanel() {
        val skins = SkinPackageStore(context)
        // The view model is built and then dropped; constructing it is enough to start the phrase
        // sync that the loop below waits for.
        HomeViewModel(
            RemoteFlowHolder(Environment.PRODUCTION, StateHolder(), cache.runtime, cache, auth), sync, config,
            SettingsRepository(context), auth, ImeServiceBridge(), SkinInstaller(context, PackageStore(context, skins)), skins, context,
        )
        // Polls for up to 20 seconds in 50 ms steps. It idles the main looper on each pass so that
        // work posted there can run; a null result means nothing has been saved yet.
        val end = System.currentTimeMillis() + 20_000
        while (savedPhrases() == null && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertEquals(listOf("问候" to listOf("你好，最近怎么样？")), savedPhrases())
    }

    @Test
    fun aFailedSyncKeepsTheSavedPhrasesAndReportsTheFailure() = runBlocking {
        // The first refresh runs while the server is up and fills the snapshot. The second runs
        // with the server stopped and must fail.
        sync.refresh(PreloadPhase.Visible, false)
        server.stop()
        try {
            sync.refresh(PreloadPhase.Visible, true)
        } finally {
            // Restarting inside finally keeps the shared server running for any later test and for
            // stopServer, even if refresh throws. It also reassigns the lateinit field.
            server = LocalBackend.startDefault()
        }
        // The failure surfaces as a message on eventFlow rather than as a thrown exception, and
        // the snapshot saved by the first refresh is left as it was.
        assertEquals("常用语加载失败，请稍后重试", sync.eventFlow.value)
        assertEquals(listOf("问候" to listOf("你好，最近怎么样？")), savedPhrases())
    }
}
