/*
 * Composes the app's navigation graph in a bare activity, fires the privacy link action from a
 * launched effect, and then inspects both the Compose semantics tree and the embedded WebView.
 * settle drives the main looper and an explicit measure and layout pass, so composition and
 * navigation finish before nodes and webView walk the window's views. The expected address comes
 * from AgreementRepository after loadDocuments, so the assertion follows whatever the bundled
 * agreement lists. The WebViewClient on the shadowed WebView is then asked directly which links it
 * lets the page load and which it intercepts.
 */
package app.ui2

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.config2.AgreementRepository
import app.config2.NordeVexAppConfig
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import app.ui3.OpenWebAction
import app.ui3.PrivacyLinkAction
import app.ui3.WebRoutePayload
import com.valmetia.newime.app.AppNavGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The mine page's privacy link opens the web route on the bundled agreement's trusted address; other hosts are not loaded. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    /**
     * Set inside the test before settle, nodes or webView run, because each of them reads this
     * activity's window.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Each of ten rounds sleeps briefly so work on other threads can post back, idles the main
     * looper, and then measures and lays out the decor view at the display's full size so the
     * composed content gets real bounds.
     */
    private fun settle() = repeat(10) {
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    /**
     * Depth-first collection: a Compose root contributes its whole unmerged semantics tree, a
     * ViewGroup contributes its children's results in order, and any other view contributes
     * nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // The unmerged tree keeps each text node as its own entry instead of folding it into a
        // clickable parent.
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Returns the first WebView found depth-first below the decor view, or null when there is
     * none.
     */
    private fun webView(view: View = activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun privacyLinkOpensTheTrustedAgreementPage() {
        val context = RuntimeEnvironment.getApplication()
        AgreementRepository.loadDocuments(context)
        // The title must match the agreement's listed title exactly; the !! fails the test if the
        // loaded documents do not contain it.
        val privacyUrl = AgreementRepository.findDocument("《隐私政策》")!!.url
        val settings = SettingsRepository(context)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                // The same state object is handed to both AppNavGraph and OpenWebAction, so the
                // payload the action writes reaches the web route.
                val webPage = remember { mutableStateOf(WebRoutePayload.EMPTY) }
                val appConfig = NordeVexAppConfig()
                val appContext = LocalContext.current
                // An empty "start" destination keeps the graph on a blank page until the link
                // action navigates away from it.
                NavHost(navController, "start") {
                    composable("start") {}
                    AppNavGraph(
                        navController, appContext, settings, settings.settings.value, IdleLauncher(scope), {}, {}, {}, {},
                        appConfig, appConfig.setupCopy, {}, webPage,
                    )
                }
                // What the mine page's "隐私政策" link runs.
                LaunchedEffect(Unit) { PrivacyLinkAction(OpenWebAction(navController, webPage, 0), 0)() }
            }
        }
        // Must run before any lookup, because the launched effect and the navigation only complete
        // once the looper has been idled.
        settle()
        // A node's Text property is a list of strings, so it is joined into one string per node;
        // nodes without text are dropped.
        val texts = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        assertTrue(texts.toString(), "隐私政策" in texts)
        // The !! fails the test if navigation did not put a WebView on screen.
        val page = webView()!!
        assertEquals(privacyUrl, shadowOf(page).lastLoadedUrl)
        // Links to a trusted host load in the page; any other host (or scheme) is refused.
        val client = shadowOf(page).webViewClient
        // False means the WebView keeps the navigation and loads the https page itself.
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(page, "https://portal.service.example/notice.html"))
        // True means the client takes the navigation, so the page is not loaded in the WebView.
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(page, "https://unknown-host.example/notice.html"))
        // A plain http address is intercepted as well.
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(page, "http://ime.service.example/agreements/privacy.html"))
    }
}
