/*
 * Builds a RemoteFlowHolder on a wired network and waits on its flows without calling any load
 * method. userData must yield home content and profileData tutorial content, each within 20
 * seconds, with no error on userError. It then checks the cache key that ReportTextAction returns.
 * Finally it polls the disk cache until an entry under that key has been written.
 */
package app.remote

import android.app.Application
import app.config2.HomeTab
import app.config2.HomeTab2
import app.config2.StateHolder
import app.environment.Environment
import backend.LocalBackend
import image.cache.ImageCache
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteFlowHolderTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun homeAndTutorialLoadOnceTheBusinessApiIsKnownAndAreCachedUnderTheEnvironmentsKey() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val store = ImageCache(context, lazy { OkHttpClient() })
        val holder = RemoteFlowHolder(Environment.PRODUCTION, StateHolder(), store.runtime, store, auth)

        // filterNotNull().first() suspends until the first non-null value arrives, and withTimeout
        // fails the test if none comes within 20 seconds.
        val home = withTimeout(20_000) { holder.userData.filterNotNull().first() } as RemoteHomeContent
        assertEquals(listOf(HomeTab2.Theme, HomeTab2.Phrases, HomeTab2.VoiceReading), home.tabs.map { (it as HomeTab).type })
        val tutorial = withTimeout(20_000) { holder.profileData.filterNotNull().first() } as RemoteTutorialContent
        assertEquals("新手教程", tutorial.tutorialConfig.banner.title)
        assertEquals(null, holder.userError.value)
        // The key joins the environment name, the bundled base URL and "home:v1" with colons.
        val key = "production:https://content.example/api/open/:home:v1"
        assertEquals(key, ReportTextAction(holder, 0).invoke())
        // The disk write can land after the flow has emitted, so the read is retried every 20 ms
        // for up to 5 seconds, passing 60_000L as readEntry's second argument.
        withTimeout(5_000) { while (store.diskCache.readEntry(key, 60_000L) == null) kotlinx.coroutines.delay(20) }
    }
}
