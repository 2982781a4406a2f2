/*
 * Robolectric tests that open a URL in the app's web route through AppNavGraph and drive the H5
 * bridge set up on its WebView. The shadows capture the listener registered under
 * WebViewTransport.BRIDGE_NAME. call() posts a JSON request to that listener along with a reply
 * proxy that records every string the app posts back. Each test must call openPage first: it sets
 * the consent flag, composes the graph, waits until the WebView exists and reports the page start.
 * The tests then check connecting, the toast, the confirm dialog, the request context, the
 * statistics rows and the refusals. One LocalBackend serves every test of the class.
 */
package app.bridge

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.webkit.JavaScriptExecutionException
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewOutcomeReceiver
import app.config2.NordeVexAppConfig
import app.config2.RemoteConfigHolder
import app.network.ClientHeaderNames
import app.remote.BackendSupport
import backend.LocalBackend
import com.valmetia.newime.app.ValmetiaNewApplication
import org.junit.AfterClass
import org.junit.BeforeClass
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import app.ui3.OpenWebAction
import app.ui3.RecomposeModifier0
import app.ui3.WebRoutePayload
import com.valmetia.newime.app.AppNavGraph
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A page of the H5 bridge's trusted origins opens in the web route with the JS bridge; the page's calls reach the app. */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [WebMessageShadows.ShadowWebViewCompat::class, WebMessageShadows.ShadowWebViewFeature::class],
    instrumentedPackages = ["androidx.webkit"],
)
class TrustedH5PageTest {
    companion object {
        /**
         * Started once before the first test and stopped after the last, so all tests share one
         * backend.
         */
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity
    private lateinit var settings: SettingsRepository
    /**
     * Every string message the app posted to the page, in arrival order; call() clears it before
     * each request.
     */
    private val replies = mutableListOf<String>()
    /**
     * Stands for the page side of the bridge: string messages are recorded, binary messages and
     * script execution are ignored.
     */
    private val page = object : JavaScriptReplyProxy() {
        override fun postMessage(message: String) { replies += message }
        override fun postMessage(arrayBuffer: ByteArray) = Unit
        override fun executeJavaScript(script: String, callback: WebViewOutcomeReceiver<String, JavaScriptExecutionException>?) = Unit
    }

    /**
     * Ten rounds of a 50 ms sleep, a main-looper idle and a full-screen measure and layout of the
     * decor view, so composed content such as the WebView or dialog buttons is attached and sized.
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
     * Depth-first search from the decor view for the first WebView, or null when none is attached.
     */
    private fun webView(view: View = activity.window.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    private fun messages() = replies.map { Json.parseToJsonElement(it).jsonObject }

    /** Sends a page message through the bridge the page registered, and returns the reply. */
    private fun call(view: WebView, origin: String, message: String): JsonObject {
        replies.clear()
        // Delivered as from the main frame, with the given origin as its source and the recording
        // proxy as the reply channel.
        WebMessageShadows.listeners.getValue(WebViewTransport.BRIDGE_NAME)
            .onPostMessage(view, WebMessageCompat(message), Uri.parse(origin), true, page)
        val id = Json.parseToJsonElement(message).jsonObject["id"]
        // Settles up to 40 more times while no reply carries this request's id; single() then
        // requires exactly one reply with that id.
        for (i in 0 until 40) if (messages().none { it["id"] == id }) settle()
        return messages().single { it["id"] == id }
    }

    private fun openPage(url: String, privacyAccepted: Boolean): WebView {
        val context = RuntimeEnvironment.getApplication()
        // Replaced on every openPage, so tests that change consent later act on the repository the
        // composed graph reads.
        settings = SettingsRepository(context)
        settings.setPrivacyAgreementAccepted(privacyAccepted)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                val navController = rememberNavController()
                val scope = rememberCoroutineScope()
                // Shared by the graph and OpenWebAction: the action writes the payload here before
                // the web route reads it.
                val webPage = remember { mutableStateOf(WebRoutePayload.EMPTY) }
                val appConfig = NordeVexAppConfig()
                val appContext = LocalContext.current
                val userSettings = settings.settings.collectAsState().value
                // An empty start destination gives the graph a start route; AppNavGraph adds the
                // web route next to it.
                NavHost(navController, "start") {
                    composable("start") {}
                    AppNavGraph(
                        navController, appContext, settings, userSettings, IdleLauncher(scope), {}, {}, {}, {},
                        appConfig, appConfig.setupCopy, {}, webPage,
                    )
                }
                // Runs once after the first composition and opens the URL with its title; the 0 is
                // passed as it stands.
                LaunchedEffect(Unit) { OpenWebAction(navController, webPage, 0)(WebRoutePayload.of(url, "活动")) }
            }
        }
        settle()
        val view = webView()!!
        // The WebView must have been asked to load exactly the requested URL.
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // The test reports the page start to the app's WebViewClient itself, so the app reacts as
        // it would to a real load.
        shadowOf(view).webViewClient.onPageStarted(view, url, null)
        return view
    }

    @Test
    fun thePagesToastCallReachesTheApp() {
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = true)
        // The bridge must be registered only for the wildcard https rule covering the page's host.
        assertEquals(setOf("https://*.vendor-host.example"), WebMessageShadows.originRules[WebViewTransport.BRIDGE_NAME])
        val connected = call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")
        assertEquals("true", connected["ok"]!!.jsonPrimitive.content)
        val reply = call(view, origin, """{"v":1,"id":"t1","method":"ui.toast","params":{"message":"已领取"}}""")
        assertEquals("已领取", ShadowToast.getTextOfLatestToast())
        assertEquals("""{"shown":true}""", reply["result"].toString())
    }

    @Test
    fun eachCallIsCountedWithItsDurationInTheLocalStatistics() {
        // The class sets no application, so Robolectric runs the app's own application class,
        // whose components the test reads.
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        // The application's own settings repository must also hold consent, besides the one
        // openPage creates.
        application.userSettingsRepository.setPrivacyAgreementAccepted(true)
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = true)
        call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")
        call(view, origin, """{"v":1,"id":"t1","method":"ui.toast","params":{"message":"已领取"}}""")
        // An unknown method, expected to be counted under method "other" with result
        // method_not_found.
        call(view, origin, """{"v":1,"id":"x1","method":"file.read"}""")
        // Waits for every child job of the updater's scope, so pending statistic writes finish
        // before the database is read.
        val updater = (application.generatedComponent() as RecomposeModifier0).statisticsUpdaterProvider.get()
        runBlocking { updater.scope.coroutineContext[Job]!!.children.forEach { it.join() } }
        val path = application.getDatabasePath("valmetia_statistics.db").path
        // The rows are ordered by key and dimensions, so the comparison below does not depend on
        // write order.
        val rows = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT metric_key, canonical_dimensions, value FROM statistics_bucket ORDER BY metric_key, canonical_dimensions", null).use { c ->
                generateSequence { if (c.moveToNext()) Triple(c.getString(0), c.getString(1), c.getLong(2)) else null }.toList()
            }
        }
        // Only two call rows: bridge.connect is not counted, and each dimension string lists
        // method, origin and result in that order.
        assertEquals(listOf("method=other&origin=$origin&result=method_not_found" to 1L, "method=ui.toast&origin=$origin&result=success" to 1L),
            rows.filter { it.first == "h5_bridge_call" }.map { it.second to it.third })
        assertEquals(2, rows.count { it.first == "h5_bridge_duration_ms" && it.third >= 1L })
    }

    @Test
    fun withoutThePrivacyConsentOrBeforeConnectingTheCallIsRefused() {
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = false)
        val code = { reply: JsonObject -> reply["error"]!!.jsonObject["code"]!!.jsonPrimitive.content }
        // Without consent, even bridge.connect is refused.
        assertEquals("PRIVACY_REQUIRED", code(call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")))
        settings.setPrivacyAgreementAccepted(true)
        settle()
        // Consent granted later does not connect the page; a call made before a successful connect
        // is refused as NOT_READY, and no toast appears.
        assertEquals("NOT_READY", code(call(view, origin, """{"v":1,"id":"t1","method":"ui.toast","params":{"message":"x"}}""")))
        assertTrue(ShadowToast.shownToastCount() == 0)
    }

    @Test
    fun whileTheRemoteFlagsSwitchTheBridgeOffTheCallIsRefused() {
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = true)
        // As the config server serves it: the H5 bridge switched off.
        (RuntimeEnvironment.getApplication() as ValmetiaNewApplication).appContentRepository.rawConfigFlow.value =
            mapOf("IME_FEATURE_FLAGS" to """{"h5BridgeEnabled":false}""")
        val reply = call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")
        assertEquals("BRIDGE_UNAVAILABLE", reply["error"]!!.jsonObject["code"]!!.jsonPrimitive.content)
    }

    @Test
    fun thePagesConfirmShowsTheDialogAndAnswersWithTheUsersChoice() {
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = true)
        call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")
        // Posted without call(), because no reply may arrive until the user picks a button.
        replies.clear()
        WebMessageShadows.listeners.getValue(WebViewTransport.BRIDGE_NAME).onPostMessage(
            view, WebMessageCompat("""{"v":1,"id":"q1","method":"ui.confirm","params":{"title":"领取奖励","message":"确定领取吗？","confirmText":"领取"}}"""),
            Uri.parse(origin), true, page,
        )
        settle()
        assertTrue(replies.isEmpty())
        // The dialog's own window: its button answers the page.
        val dialogRoot = ShadowDialog.getLatestDialog().window!!.decorView
        // Collects every unmerged semantics node of each Compose root in the view tree, level by
        // level down from the root node.
        fun nodes(v: View): List<SemanticsNode> = when (v) {
            is ViewRootForTest -> generateSequence(listOf(v.semanticsOwner.unmergedRootSemanticsNode)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten().toList()
            is ViewGroup -> (0 until v.childCount).flatMap { nodes(v.getChildAt(it)) }
            else -> emptyList()
        }
        // The button is found by its text, which is the confirmText sent in the request.
        val button = nodes(dialogRoot).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "领取" }
        // Climbs from the text node to the nearest ancestor with a click action and invokes it, as
        // a tap on the button would.
        generateSequence(button) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        assertEquals("""{"action":"confirm","confirmed":true}""", Json.parseToJsonElement(replies.single()).jsonObject["result"].toString())
    }

    @Test
    fun thePageGetsTheSessionToCallTheBusinessApi() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        BackendSupport.wireNetwork(application)
        // The first client header name is mapped to the package name, so the page's request
        // context must carry that header with that value.
        application.businessApiRuntime.publish(RemoteConfigHolder(BackendSupport.BASE_URL, mapOf(ClientHeaderNames.HEADER_NAMES[0] to application.packageName)))
        val origin = "https://h5.vendor-host.example"
        val view = openPage("$origin/activity.html", privacyAccepted = true)
        call(view, origin, """{"v":1,"id":"c1","method":"bridge.connect"}""")
        val context = call(view, origin, """{"v":1,"id":"r1","method":"app.getRequestContext"}""")["result"]!!.jsonObject
        val session = application.accountRepository.sessionState.value
        // No login has happened, so the session is a guest session with a non-blank token.
        assertEquals("GUEST", context["loginType"]!!.jsonPrimitive.content)
        assertTrue(session.token.isNotBlank())
        assertEquals(session.token, context["accessToken"]!!.jsonPrimitive.content)
        assertEquals(BackendSupport.BASE_URL, context["businessApiBaseUrl"]!!.jsonPrimitive.content)
        val headers = context["headers"]!!.jsonObject
        // The header names must arrive in the order ClientHeaderNames lists them.
        assertEquals(ClientHeaderNames.HEADER_NAMES, headers.keys.toList())
        assertEquals(application.packageName, headers[ClientHeaderNames.HEADER_NAMES[0]]!!.jsonPrimitive.content)
        // The new session reached the page as an event too.
        settle()
        // The last auth.changed event must carry the same token as the current session.
        val event = messages().last { it["event"]?.jsonPrimitive?.content == "auth.changed" }
        assertEquals(session.token, event["data"]!!.jsonObject["accessToken"]!!.jsonPrimitive.content)
    }
}
