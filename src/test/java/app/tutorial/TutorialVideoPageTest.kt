/*
 * Shows the tutorial detail page and the standalone video screen in fresh activities, then reads
 * their texts and views. The detail page runs on a view model over the network wired to the local
 * backend, or to a client address where nothing listens, which drives the error state. The
 * standalone screen is given the setup copy's defaults and then a fixed address. Every activity
 * built by show is kept in pages and closed after each test, and the failing-address test rewires
 * the network in a finally block.
 */
package app.tutorial

import android.content.Context
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.config2.SetupCopy
import app.config2.StateHolder
import app.environment.Environment
import app.ime.util.ValmetiaNewTheme
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.RemoteFlowHolder
import app.start.Screens
import app.ui2.VideoContentScreen
import app.ui3.installBusinessClients
import backend.LocalBackend
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import image.cache.ImageCache
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The video page: the server's tutorial video by id, the setup tutorial video; only a trusted address gets the player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TutorialVideoPageTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity

    /**
     * Every view under the decor view, each parent before its children.
     */
    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Texts of every compose root's unmerged semantics nodes, in tree order, with textless nodes
     * dropped.
     */
    private fun texts(): List<String> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return views().filterIsInstance<ViewRootForTest>().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
    }

    /**
     * Controllers of every page shown in the current test, since a test may show more than one, as
     * the setup-video test does.
     */
    private val pages = mutableListOf<ActivityController<ComponentActivity>>()

    @After
    fun closePages() = pages.forEach(Screens::close)

    private fun show(content: @Composable () -> Unit) {
        // Each call builds a new activity and overwrites the field, so texts and views read only
        // the latest page.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { pages += it }.get()
        activity.setContent { ValmetiaNewTheme { content() } }
        ShadowLooper.idleMainLooper()
    }

    /** Tutorial 112's video page, on a view model over the app's network. */
    private fun showTutorial112(context: Context) {
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val cache = ImageCache(context, lazy { OkHttpClient() })
        val model = TutorialViewModel(RemoteFlowHolder(Environment.PRODUCTION, StateHolder(), cache.runtime, cache, auth))
        show { showTutorialDetail("112", {}, model = model) }
    }

    @Test
    fun tutorialVideoOpensByIdAndItsUntrustedAddressIsNotPlayed() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        showTutorial112(context)
        val end = System.currentTimeMillis() + 20_000
        // Waits in real time for the reply, up to 20 seconds, draining the main looper between
        // sleeps.
        while ("视频地址不受信任" !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // The local server's videos are on content.example, which is no trusted host.
        assertTrue(texts().toString(), "切换键盘" in texts() && "视频地址不受信任" in texts())
        // No VideoView anywhere in the tree means no player was created for the untrusted address.
        assertTrue(views().none { it is VideoView })
    }

    @Test
    fun aTutorialThatFailedToLoadShowsItsErrorAndNotLoading() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        // No server listens there: the session and the tutorial can't be had.
        installBusinessClients(context, "https://localhost:9/api/open/")
        try {
            showTutorial112(context)
            val end = System.currentTimeMillis() + 20_000
            while ("请求失败，请稍后重试" !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
            // The error text and its retry button are shown, and the loading label is gone, so
            // loading ended in the error state.
            assertTrue(texts().toString(), "请求失败，请稍后重试" in texts() && "教程加载中" !in texts() && "重试" in texts())
        } finally {
            // Rewires to the local backend whether or not the assertions above pass.
            BackendSupport.wireNetwork(context)
        }
    }

    @Test
    fun setupTutorialVideoWithoutAddressSaysSoAndATrustedAddressGetsThePlayer() {
        // With the setup copy's default address the screen reports that no address is configured.
        // The second page gets an address the screen accepts, so a VideoView is created and no
        // untrusted notice appears.
        show { VideoContentScreen(SetupCopy().videoTutorial, SetupCopy().tutorialVideoUrl, onBack = {}) }
        assertTrue(texts().toString(), "视频教程" in texts() && "视频地址未配置" in texts())
        show { VideoContentScreen("视频教程", "https://ime.service.example/files/setup.mp4", onBack = {}) }
        assertTrue(views().any { it is VideoView })
        assertTrue(texts().toString(), "视频地址不受信任" !in texts())
    }
}
