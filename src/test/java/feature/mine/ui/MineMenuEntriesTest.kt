/*
 * Composes the app's nav graph with its start route set to "mine" inside a Robolectric activity
 * that uses native graphics. Each test finds Compose semantics nodes by their text and invokes
 * their click actions, then reads callback counters, the nav controller's current route and
 * arguments, or the URL the web view last loaded. settle must run after composition and after each
 * navigation, because nodes only exist once frames have been laid out and drawn. The activity
 * field is written by each test or by openMine, and the helpers read it.
 */
package feature.mine.ui

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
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
import app.config2.AgreementRepository
import app.config2.NordeVexAppConfig
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import app.ui3.InjectingApplication
import app.ui3.RecomposeModifier0
import com.valmetia.newime.app.AppNavGraph
import app.ui3.UpdateUiState
import app.update.UpdateInfo
import app.update.UpdateLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The mine menu's handler (ActionHandler kind 11, as the nav graph joins it): the privacy policy opens in the web route,
 * "检查更新" runs the update check, the VIP card opens the member purchase, a settings entry and a sub-page open their routes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineMenuEntriesTest {
    /**
     * Assigned by every test, either directly or through openMine, before any helper reads it.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Ten rounds of a 50 ms sleep, a main-looper idle and a full measure, layout and draw of the
     * decor view at screen size. Drawing into a throwaway bitmap makes Compose run its frames
     * under Robolectric, so about half a second passes per call.
     */
    private fun settle() = repeat(10) {
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Walks the Android view tree from the decor view down. At each Compose root it switches to
     * that root's semantics tree, and views that are neither a Compose root nor a group add
     * nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // The unmerged tree keeps each text on its own node, so a label can be matched exactly
        // before climbing to a clickable parent.
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Finds the first node whose joined Text equals the label, climbs to its nearest ancestor that
     * has an OnClick action, invokes that action and then settles. A missing label or a missing
     * clickable ancestor throws.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * Depth-first search for the first WebView under the given view, or null if none is found.
     */
    private fun webView(view: View = activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun privacyEntryOpensThePolicyAndUpdateEntryRunsTheCheck() {
        val app = RuntimeEnvironment.getApplication()
        // Loads the agreement documents so the final assertion can look up the privacy policy's
        // URL.
        AgreementRepository.loadDocuments(app)
        val settings = SettingsRepository(app)
        // These counters are captured by the callbacks passed to the graph, so each tap can be
        // checked by count.
        var checks = 0
        var memberOpens = 0
        // Written during composition, so it can only be read after the first settle.
        lateinit var navController: NavHostController
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                navController = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(navController, "mine") {
                    AppNavGraph(
                        navController, app, settings, settings.settings.value, IdleLauncher(scope), {}, {}, {}, {},
                        NordeVexAppConfig(), NordeVexAppConfig().setupCopy, onOpenMember = { memberOpens++ }, onCheckUpdate = { checks++ },
                    )
                }
            }
        }
        // The first settle has to come before any tap, because the node tree is empty until a
        // frame has been drawn.
        settle()
        tap("检查更新")
        assertEquals(1, checks)
        tap("去开通")
        assertEquals(1, memberOpens)
        tap("音色设置")
        assertEquals("settings/voice", navController.currentDestination?.route)
        // Going back to "mine" and settling restores the menu's nodes, which the next lookup
        // needs.
        navController.popBackStack()
        settle()
        tap("客服中心")
        // The route is the pattern; the actual page id is read from the back stack entry's
        // arguments.
        assertEquals("page/{pageId}", navController.currentDestination?.route)
        assertEquals("customer", navController.currentBackStackEntry?.arguments?.getString("pageId"))
        navController.popBackStack()
        settle()
        // The menu's entry comes before the footer's link of the same name.
        tap("隐私政策")
        assertEquals("web", navController.currentDestination?.route)
        // The web route must have loaded the same URL that the repository holds for the privacy
        // document.
        assertEquals(AgreementRepository.findDocument("《隐私政策》")!!.url, shadowOf(webView()!!).lastLoadedUrl)
    }

    @Test
    fun theUpdateEntryShowsItsDotForAFoundUpdateOfLevelTwo() {
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsRepository(app)
        // Only the STRONG_NOTICE level matters here; the other fields are fillers.
        val update = UpdateInfo(2, "2.0", UpdateLevel.STRONG_NOTICE, emptyList(), "https://example/a.apk", "", "")
        openMine(app, settings, UpdateUiState(update = update))
        settle()
        // The dot is found by its content description, which shows the update entry displays it.
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("更新入口有新版本") == true })
    }

    @Test
    fun theFooterShowsTheRecordTextOfTheRemoteAboutConfig() {
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsRepository(app)
        // The cast throws unless the application under test is an InjectingApplication whose
        // component is a RecomposeModifier0. Its config repository is the one the graph reads.
        val component = (app as InjectingApplication).generatedComponent() as RecomposeModifier0
        // Sets the remote about config to a JSON object whose record text the footer should show.
        component.appConfigRepositoryProvider.get().rawConfigFlow.value = mapOf("IME_APP_ABOUT_CONFIG" to """{"icpRecordText":"测ICP备00000001号"}""")
        openMine(app, settings)
        fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        // Up to 20 extra settles, run only while the text is still missing, give the config time
        // to reach the footer.
        repeat(20) { if ("测ICP备00000001号" !in texts()) settle() }
        // On failure the message lists every text on screen.
        assertTrue(texts().toString(), "测ICP备00000001号" in texts())
    }

    /** The app's nav graph started at the mine tab. */
    private fun openMine(app: Application, settings: SettingsRepository, updateState: UpdateUiState = UpdateUiState()) {
        // Unlike the first test, this passes no onCheckUpdate and can inject an update state,
        // defaulting to none.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(navController, "mine") {
                    AppNavGraph(
                        navController, app, settings, settings.settings.value, IdleLauncher(scope), {}, {}, {}, {},
                        NordeVexAppConfig(), NordeVexAppConfig().setupCopy, onOpenMember = {}, updateState = updateState,
                    )
                }
            }
        }
    }
}
