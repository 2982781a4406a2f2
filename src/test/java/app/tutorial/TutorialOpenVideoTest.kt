/*
 * Drives the app's navigation graph from its tutorial start route against a local backend that all
 * tests in the class share. It taps the first video of the server's list and checks the detail
 * route and the path handed to the player. Compose is drawn with native graphics, and settle
 * forces measure, layout and draw of the whole window so the compose roots expose semantics that
 * views and nodes can walk. The test polls until the list label appears, clicks the nearest
 * clickable ancestor of that text, then settles once more before reading the destination and the
 * single player view.
 */
package app.tutorial

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.config2.NordeVexAppConfig
import app.ime.util.ValmetiaNewTheme
import app.remote.BackendSupport
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import backend.LocalBackend
import com.valmetia.newime.app.AppNavGraph
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The tutorial tab of the app's graph: a tapped video of the server's list opens its page, whose player gets the server's address. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TutorialOpenVideoTest {
    companion object {
        lateinit var server: LocalBackend

        /**
         * Started once before all tests and stopped after them, so every test in the class talks
         * to the same server.
         */
        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity

    /**
     * Each of the four passes sleeps 50 ms of real time so work off the main thread can finish,
     * then runs the main looper's pending tasks. It then measures the window at the display size
     * and draws it into a throwaway ARGB bitmap, taking about 200 ms per call.
     */
    private fun settle() = repeat(4) {
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Whole view tree under the decor view, depth-first, each parent before its children.
     */
    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // Each compose root found among the views contributes its unmerged semantics tree, so text
        // nodes are found even where a parent merges them.
        return views().filterIsInstance<ViewRootForTest>().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * Matches a node's joined text exactly and returns null until that label has been composed.
     */
    private fun node(label: String) = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }

    @Test
    fun tappedVideoOpensItsPageWithThePlayerOnTheServersAddress() {
        val app = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(app)
        val settings = SettingsRepository(app)
        lateinit var navController: NavHostController
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                navController = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(navController, "tutorial") {
                    AppNavGraph(
                        navController, app, settings, settings.settings.value, IdleLauncher(scope), {}, {}, {}, {},
                        NordeVexAppConfig(), NordeVexAppConfig().setupCopy, onOpenMember = {},
                    )
                }
            }
        }
        val end = System.currentTimeMillis() + 20_000
        // Polls up to 20 seconds of wall time, settling between checks, for the first video's
        // title as the server lists it. If the title never appears, the click below fails on the
        // null.
        while (node("启用输入法") == null && System.currentTimeMillis() < end) settle()
        // Climbs parents from the text node to the first node with a click action, since the label
        // may sit inside the clickable row.
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        clickable(node("启用输入法"))!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        // The destination reports its route pattern, not the path with the id filled in.
        assertEquals("tutorialDetail/{videoId}", navController.currentDestination?.route)
        // single() fails if there is no player or more than one in the tree.
        val player = views().filterIsInstance<VideoView>().single()
        assertEquals("https://ime.service.example/files/tutorial-1.mp4", shadowOf(player).videoPath)
        assertTrue(node("启用输入法") != null)
    }
}
