/*
 * Runs the app composable inside a plain ComponentActivity under Robolectric and drives it through
 * its Compose semantics tree. nodes() gathers every semantics node in the window, texts() reads
 * their text, and tap() fires OnClick on the nearest clickable node at or above a labelled node.
 * settle() has to follow every interaction, because the paused looper never draws a frame by
 * itself. The activity controller is shared: start() and the @After hook close it.
 * SelectedImeShadow.current sets the keyboard that the system reports as current, and it is
 * cleared after each test.
 */
package com.valmetia.newime.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.text.TextLayoutResult
import app.config2.AgreementRepository
import java.util.concurrent.TimeUnit
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.config2.NordeVexAppConfig
import app.ime.util.ValmetiaNewTheme
import app.settings.backup.Gender
import app.settings.backup.SettingsRepository
import app.ui3.IdleLauncher
import app.ui3.areBothMainTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import app.start.Screens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The app's root: the start route follows privacy, gender, setup, home; the bottom bar shows on the tabs only; the settings pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ValmetiaNewAppTest {
    private lateinit var activity: ComponentActivity
    private var controller: ActivityController<ComponentActivity>? = null
    /**
     * Counts calls of onPrivacyAgreementAccepted; after one tap on the agree button, the first-run
     * test expects exactly 1.
     */
    private var accepted = 0

    /**
     * Reassigned on every start(). The tests rely on values written through one instance being
     * read by the next instance on the same application.
     */
    private lateinit var settings: SettingsRepository

    /**
     * Clears the static selected keyboard so it cannot carry into the next test, then closes
     * whatever activity is still open.
     */
    @After
    fun clearSelectedIme() {
        SelectedImeShadow.current = null
        controller?.let(Screens::close)
    }

    /**
     * Builds a new activity and composes the app in the real theme. Calling it again mid-test acts
     * as a relaunch on the settings stored so far.
     */
    private fun start() {
        settings = SettingsRepository(RuntimeEnvironment.getApplication())
        // A new start: the previous activity is closed first.
        controller?.let(Screens::close)
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller!!.get()
        activity.setContent {
            ValmetiaNewTheme { ValmetiaNewApp(settings, onPrivacyAgreementAccepted = { accepted++ }, onExit = {}) }
        }
        settle()
    }

    /**
     * Each of the ten rounds sleeps briefly in real time, drains the main looper, then measures,
     * lays out and draws the whole window. This gives background work and recompositions time to
     * land.
     */
    private fun settle() = repeat(10) {
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
        // The scaffold composes its body while measuring; the paused looper runs no frame by itself.
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Exact specs at the display size make the compose view measure, which is when it composes
        // the scaffold's body.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // Drawing into an ARGB_8888 bitmap of the root's size runs the draw pass. That pass
        // depends on the NATIVE graphics mode set on the class.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Depth-first walk over the views. Each compose root adds its unmerged semantics tree, so text
     * nodes stay separate from their clickable parents. Other view groups recurse into their
     * children, and plain views add nothing.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Joins each node's text fragments into one string and drops nodes that have no Text.
     */
    private fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    /**
     * Picks the first node whose text equals label or whose content description contains it, then
     * climbs parents until one has OnClick. The !! fails the test when there is no such node.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().firstOrNull {
            it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label ||
                it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    @Test
    fun firstRunLeadsThroughPrivacyGenderAndSetupToTheTabs() {
        start()
        // On a first run, the privacy page shows and no bottom-bar tab does.
        assertTrue(texts().contains("欢迎使用Valmetia"))
        assertFalse(texts().contains("首页"))
        tap("同意并进入")
        // One tap on the agree button must call the acceptance callback exactly once.
        assertEquals(1, accepted)
        assertTrue(texts().contains("请选择性别"))
        // A new start after privacy is accepted but before a gender is chosen lands on the gender page.
        start()
        assertTrue(texts().contains("请选择性别"))
        tap("男")
        tap("保存设置")
        assertTrue(texts().contains("第一步 启用快写输入法"))
        // With privacy and gender done but the keyboard not enabled, the start is the setup page.
        start()
        assertTrue(texts().contains("第一步 启用快写输入法"))
        assertFalse(texts().contains("首页"))
        // The setup's video tutorial opens over it and is not pulled back to setup; back returns.
        tap("视频教程")
        assertTrue(texts().toString(), texts().contains("视频地址未配置"))
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(texts().contains("第一步 启用快写输入法"))
        // Enabling and picking the keyboard leads home, with the bottom bar.
        val service = "com.valmetia.newime.app.ComposeImeService"
        // Registers the app's own input service as enabled and as current. Pausing and resuming
        // the activity then lets the app see the change.
        val ime = InputMethodInfo(activity.packageName, service, "ime", null)
        shadowOf(activity.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        controller!!.pause().resume()
        settle()
        assertTrue(texts().contains("首页"))
        // The tutorial tab shows its page, the mine tab its menu; the member tab opens the member purchase over it.
        tap("教程")
        assertTrue(texts().contains("使用教程"))
        tap("我的")
        assertTrue(texts().contains("客服中心"))
        tap("语音点读")
        assertTrue(texts().contains("点读应用"))
        tap("返回")
        // A menu entry with a sub-page opens it on the page/{pageId} route.
        tap("关于我们")
        assertTrue(texts().contains("个性化广告推荐"))
        // Its switch shows the stored personalised-ads setting; turning it off stores that.
        val switch = nodes().first { SemanticsProperties.ToggleableState in it.config }
        assertEquals(ToggleableState.On, switch.config[SemanticsProperties.ToggleableState])
        switch.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
        // Reads the stored value through the repository the app was composed with.
        assertFalse(settings.settings.value.personalizedAdsEnabled)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        tap("会员")
        // The member page is shown over the mine tab, so its loading text and the mine page's text
        // are both present.
        assertTrue(texts().contains("加载中…"))
        assertTrue(texts().contains("客服中心"))
        // Withdrawing the agreement sends the running app back to the privacy page.
        assertTrue(settings.setPrivacyAgreementAccepted(false))
        settle()
        assertTrue(texts().contains("欢迎使用Valmetia"))
        assertFalse(texts().contains("第一步 启用快写输入法"))
    }

    @Test
    fun settingsCentreOpensItsPagesWhoseChangesAreStoredAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val settings = SettingsRepository(app)
        lateinit var navController: NavHostController
        // Composes only the nav graph, starting at the "settings" route, so each tap can be
        // checked against navController's current route.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller!!.get()
        activity.setContent {
            ValmetiaNewTheme {
                navController = rememberNavController()
                val scope = rememberCoroutineScope()
                NavHost(navController, "settings") {
                    // The empty lambdas and the default NordeVexAppConfig give the graph no-op
                    // callbacks. IdleLauncher is built on the composition's own scope.
                    AppNavGraph(
                        navController, app, settings, settings.settings.value, IdleLauncher(scope), {}, {}, {}, {},
                        NordeVexAppConfig(), NordeVexAppConfig().setupCopy, onOpenMember = {},
                    )
                }
            }
        }
        settle()
        tap("输入设置")
        assertEquals("settings/input", navController.currentDestination?.route)
        tap("联想词")
        // A new repository instance on the same application reads the value, so this checks that
        // the prediction toggle was stored as off.
        assertFalse(SettingsRepository(app).settings.value.chinesePredictionEnabled)
        tap("返回")
        assertEquals("settings", navController.currentDestination?.route)
        tap("剪贴板设置")
        assertEquals("settings/clipboard", navController.currentDestination?.route)
        tap("返回")
        tap("语音设置")
        assertEquals("settings/voice", navController.currentDestination?.route)
        tap("返回")
        tap("侧边栏设置")
        assertEquals("settings/sidebar", navController.currentDestination?.route)
    }

    @Test
    fun backFromATabGoesHomeThenLeavesEvenWhenTheAppStartedOnSetup() {
        // Privacy and gender done, the keyboard not yet picked: the graph starts on setup, which leaves the stack.
        val app = RuntimeEnvironment.getApplication()
        // Two separate repository instances write the prerequisites before start(), so the app
        // reads them at launch.
        SettingsRepository(app).setPrivacyAgreementAccepted(true)
        SettingsRepository(app).setGenderPreference(Gender.MALE)
        start()
        val ime = InputMethodInfo(activity.packageName, "com.valmetia.newime.app.ComposeImeService", "ime", null)
        shadowOf(activity.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        controller!!.pause().resume()
        settle()
        tap("教程")
        tap("我的")
        // The first back from the mine tab must land on home, not on tutorial or setup. The second
        // back must finish the activity, which shows that setup was not left under home.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertFalse(texts().contains("客服中心") || texts().contains("使用教程"))
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** The first-run privacy page's agreement link opens that document in the web page; back returns to the privacy page. */
    @Test
    fun thePrivacyPagesAgreementLinkOpensTheDocument(): Unit = with(MainActivityTest()) {
        // settle, nodes, texts and webView here come from MainActivityTest through with(), and
        // each takes the root view.
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        val page = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val root = page.get().window.decorView
        settle(root)
        val label = "《隐私政策》"
        val text = { n: SemanticsNode -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        val node = nodes(root).first { text(it)?.contains(label) == true }
        // GetTextLayoutResult fills the list with the node's text layout. The box of the character
        // two places into the label gives a point that lies inside the link.
        val layout = mutableListOf<TextLayoutResult>().also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()
        val box = layout.getBoundingBox(text(node)!!.indexOf(label) + 2)
        val x = node.positionInRoot.x + box.center.x
        val y = node.positionInRoot.y + box.center.y
        // The tap goes to the compose view, in whose coordinates positionInRoot is.
        fun compose(v: View): View? = v.takeIf { it is ViewRootForTest }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { compose(g.getChildAt(it)) } }
        val view = compose(root)!!
        val time = SystemClock.uptimeMillis()
        // A down event and, 50 ms later, an up event at that point make up one tap on the link.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(root)
        // When no web view appears, the failure message lists the texts on screen.
        val web = webView(root) ?: error(texts(root).toString())
        assertEquals(AgreementRepository.findDocument(label)!!.url, shadowOf(web).lastLoadedUrl)
        // Opening the document must not count as accepting the agreement.
        assertFalse(page.get().userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent)
        page.get().onBackPressedDispatcher.onBackPressed()
        settle(root)
        assertTrue(texts(root).contains("欢迎使用Valmetia"))
        Screens.close(page)
    }

    /** The NavHost's transitions (NavigationLambdas 27-29, SlideOffsetLambda 0) skip the slide only between the main tabs. */
    @Test
    fun onlyAMoveBetweenTheMainTabsSkipsTheSlide() {
        // A move between two main tabs counts in either direction. A sub-page, the member route or
        // a null origin never does.
        assertTrue(areBothMainTabs("home", "mine") && areBothMainTabs("tutorial", "home"))
        assertFalse(areBothMainTabs("mine", "page/{pageId}") || areBothMainTabs("home", "member") || areBothMainTabs(null, "home"))
    }
}
