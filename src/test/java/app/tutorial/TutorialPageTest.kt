/*
 * Renders the tutorial list screen on its own. Its view model's remote flows use the production
 * environment's session storage and an image cache, with the network wired to a local backend. The
 * test polls for the untrusted-marked label of one video, taps it and checks that the open-video
 * callback never ran, so opened keeps the value it was initialised with.
 */
package app.tutorial

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.config2.StateHolder
import app.environment.Environment
import app.ime.util.ValmetiaNewTheme
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.RemoteFlowHolder
import backend.LocalBackend
import com.valmetia.newime.feature.tutorial.TutorialViewModel
import image.cache.ImageCache
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The tutorial tab lists the server's videos; one whose address is on no trusted host is marked and not opened. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TutorialPageTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity

    /**
     * Recurses through view groups and stops at the compose root on each branch, returning that
     * root's full unmerged semantics tree. Views that are neither roots nor groups add nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Every node's text joined into one string, in tree order, with textless nodes dropped.
     */
    private fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    @Test
    fun tutorialListShowsTheServersVideosAndOpensOnlyTrustedOnes() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val cache = ImageCache(context, lazy { OkHttpClient() })
        val model = TutorialViewModel(RemoteFlowHolder(Environment.PRODUCTION, StateHolder(), cache.runtime, cache, auth))
        var opened = ""
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme { showTutorial(onOpenVideo = { opened = it }, onOpenMember = {}, onOpenWeb = { _, _ -> }, model = model) }
        }
        val end = System.currentTimeMillis() + 20_000
        // Sleeps in real time between looper drains so the network reply can arrive, for at most
        // 20 seconds. The assertion below prints every text seen if the label never shows.
        while ("切换键盘（不受信任）" !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        // The local server's video files are on its own host, which is not one of the trusted ones.
        assertTrue(texts().toString(), "切换键盘（不受信任）" in texts())
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "切换键盘（不受信任）" }
        // Invokes the click action directly instead of dispatching a touch, then drains the main
        // looper so any open callback would already have run.
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
        assertEquals("", opened)
    }
}
