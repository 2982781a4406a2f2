/*
 * Drives the home page's Compose UI under Robolectric against one LocalBackend started for the
 * class. The helpers read the screen by walking the Compose semantics trees found in the view
 * hierarchy. They poll the main looper until a text shows, and tap by invoking the OnClick action
 * of the nearest clickable ancestor. model builds a HomeViewModel from real repositories in the
 * production environment, and signedIn logs a phone number in with the code the server logged. The
 * three further classes launch the whole app from the keyboard through MemberEntriesTestBase and
 * use its await, tap and node helpers.
 */
package app.home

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
import app.config2.AppConfigRepository
import app.config2.ThemeSkinConfig
import app.config2.StateHolder
import app.environment.Environment
import app.home.state.AccessibilityReadingState
import app.home.state.HomeRoute
import app.home.state.VoiceReadingTab
import app.ui3.SkinTrialDialog
import com.valmetia.newime.app.SkinTrialDraftViewModel
import org.robolectric.shadows.ShadowDialog
import app.ime.util.ValmetiaNewTheme
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.PhraseSyncManager
import app.remote.RemoteFlowHolder
import app.settings.backup.SettingsRepository
import app.skin.DownloadedFile
import app.skin.PackageStore
import app.skin.SkinInstaller
import app.skin.SkinPackageStore
import app.skin.download.ImeServiceBridge
import backend.LocalBackend
import com.valmetia.newime.feature.home.HomeViewModel
import image.cache.ImageCache
import okhttp3.OkHttpClient
import kotlinx.coroutines.runBlocking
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

/** The home page: the server's tabs, skins and phrase groups; each listed skin has a package to download. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomePageTest {
    /**
     * One server serves every test in the class, so its state, such as the SMS log, lasts across
     * tests; the signed-in tests use distinct phone numbers.
     */
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Set by showHome or by a test before any helper that defaults to its decor view; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Collects semantics nodes depth first: a Compose root adds its whole unmerged tree, a
     * ViewGroup adds the nodes of each child in order, and any other view adds none.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Each text is the node's Text list joined with no separator; nodes without the Text property
     * are dropped.
     */
    private fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    /**
     * Polls every 50 ms for up to 20 seconds and idles the main looper after each sleep so posted
     * work runs; if the text never shows, the assertion message lists every visible text.
     */
    private fun waitFor(text: String) {
        val end = System.currentTimeMillis() + 20_000
        while (text !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue("$text in ${texts()}", text in texts())
    }

    /**
     * Matches the first node whose joined text equals the label exactly, then climbs through
     * parents until one has OnClick, because a text node is often a child of the clickable
     * container. A missing label throws from first, and a missing clickable ancestor throws at the
     * non-null assertion.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Runs the work the click posted, so the caller sees its first effects.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The same store is handed to the view model in model, so tests can read the packages and
     * skins that the page installed.
     */
    private val skins = SkinPackageStore(RuntimeEnvironment.getApplication())

    /**
     * A freshly built AuthRepository is used when none is passed; skinDownloadNeedsALogin expects
     * it to count as not logged in. The image cache's runtime and cache go to both flow holders,
     * and each gets its own StateHolder.
     */
    private fun model(auth: AuthRepository = AuthRepository(ClientSessionStorage(RuntimeEnvironment.getApplication(), Environment.PRODUCTION))): HomeViewModel {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val cache = ImageCache(context, lazy { OkHttpClient() })
        val config = AppConfigRepository(context, Environment.PRODUCTION)
        return HomeViewModel(
            RemoteFlowHolder(Environment.PRODUCTION, StateHolder(), cache.runtime, cache, auth),
            PhraseSyncManager(config, auth, Environment.PRODUCTION, StateHolder(), cache.runtime, cache),
            config, SettingsRepository(context), auth,
            ImeServiceBridge(), SkinInstaller(context, PackageStore(context, skins)), skins, context,
        )
    }

    /**
     * A tapped phrase must land on the clipboard, and its play action must hand the same text to
     * onSpeakPhrase; the text 暂不可用 must be absent once skins load.
     */
    @Test
    fun homeShowsTheServersSkinsAndPhrases() {
        var spoken = ""
        showHome(model(), onSpeakPhrase = { spoken = it })
        waitFor("清新蓝")
        assertTrue("专属皮肤" in texts())
        assertTrue("暂不可用" !in texts())
        tap("常用语")
        waitFor("问候")
        // A phrase tapped is copied; its speaker hands it on to be read aloud.
        waitFor("你好，最近怎么样？")
        tap("你好，最近怎么样？")
        assertEquals("你好，最近怎么样？", activity.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        // The play button has no Text, so it is found by its OnClick label; the first such button
        // is invoked.
        nodes().first { it.config.getOrNull(SemanticsActions.OnClick)?.label == "播放常用语" }.config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals("你好，最近怎么样？", spoken)
    }

    @Test
    fun swipingBackToTheFirstTabSelectsItAgain() {
        val model = model()
        showHome(model)
        waitFor("清新蓝")
        // Read before switching tabs, so the check compares against whatever tab the page starts
        // on rather than a fixed one.
        val first = model.uiState.value.selectedTab
        tap("常用语")
        waitFor("问候")
        // PageLeft on the first node that supports it moves the pager back one page; the loop then
        // gives the model up to 5 seconds to follow.
        nodes().first { SemanticsActions.PageLeft in it.config }.config[SemanticsActions.PageLeft].action!!.invoke()
        val end = System.currentTimeMillis() + 5_000
        while (model.uiState.value.selectedTab != first && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertEquals(first, model.uiState.value.selectedTab)
    }

    /**
     * Opens a session, has the server send a code through validateCredentials, then logs in with
     * the last code logged for this phone. smsLog entries hold the phone at index 0 and the code
     * at index 1, and the log is locked while searched.
     */
    private fun signedIn(phone: String) = AuthRepository(ClientSessionStorage(RuntimeEnvironment.getApplication(), Environment.PRODUCTION)).also { auth ->
        runBlocking {
            auth.ensureSession()
            auth.validateCredentials(phone)
            auth.loginWithCredentials(phone, synchronized(server.smsLog) { server.smsLog.last { it[0] == phone }[1] })
        }
    }

    /**
     * Recreates the activity on each call, so activity always refers to the page shown last. Every
     * HomeRoute callback except the three passed in does nothing, and point reading is shown as
     * off with the service disabled.
     */
    private fun showHome(model: HomeViewModel, onTrial: () -> Unit = {}, openMemberPurchase: () -> Unit = {}, onSpeakPhrase: (String) -> Unit = {}) {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                HomeRoute(
                    accessibilityState = AccessibilityReadingState.SERVICE_DISABLED, pointReadingEnabled = false,
                    onOpenAccessibilitySettings = {}, onAcceptPointReadingConsent = {}, onPointReadingEnabledChange = {},
                    onSpeakPhrase = onSpeakPhrase, openMemberPurchaseAction = openMemberPurchase, stateResetAction = {}, selectedTab = null,
                    message = null, onMessageDismiss = {}, content = {}, onPurchaseDone = onTrial, viewModel = model,
                )
            }
        }
    }

    /**
     * One 20-second deadline, end, covers both waits, so the trial wait gets only the time the
     * apply wait left.
     */
    @Test
    fun signedInUserTapsAServerSkinAndItsPackageIsDownloadedInstalledAndApplied() {
        val model = model(signedIn("13800000041"))
        var trialOffered = false
        showHome(model, onTrial = { trialOffered = true })
        waitFor("清新蓝")
        tap("清新蓝")
        // The page shows the outcome's message and clears it; the installed package and the chosen skin stay.
        val end = System.currentTimeMillis() + 20_000
        while (model.uiState.value.selectedKeyboardSkinId != "skin-101" && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertEquals("skin-101", model.uiState.value.selectedKeyboardSkinId)
        // The applied skin is offered for a trial once, then the pending trial is cleared.
        while (!trialOffered && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        assertTrue(trialOffered && model.uiState.value.pendingSkinTrialId == null)
        // The installed package records the URL it was downloaded from.
        assertEquals("https://content.example/skins/skin-101.oes", skins.installedPackages.value.single { it.id == "skin-101" }.source)
        // The parsed skin document gives the keyboard surface colour, and the skin's assets map
        // the key id pinyin26.space to an image file that must exist on disk.
        assertEquals("#DCEBFA", skins.installedSkins.value.skins.single { it.id == "skin-101" }.document!!.surfaces.keyboard.color)
        // Its package's own key image, resolved for the 26-key space key.
        assertTrue(skins.installedSkins.value.skins.single { it.id == "skin-101" }.assets.keyBackgrounds.getValue("pinyin26.space").isFile)
    }

    @Test
    fun aSkinAboveTheUsersVipLevelOffersTheMembershipAndIsNotDownloaded() {
        val model = model(signedIn("13800000042"))
        var purchaseOpened = false
        showHome(model, openMemberPurchase = { purchaseOpened = true })
        waitFor("清新蓝")
        // The third card lies below the first screen of the skin grid.
        fun SemanticsNode.holds(text: String): Boolean = config.getOrNull(SemanticsProperties.Text)?.joinToString("") == text || children.any { it.holds(text) }
        // In depth-first order, the last scrollable node holding the first skin's text is the
        // innermost one around it; index 2 brings the third card into view.
        nodes().last { SemanticsActions.ScrollToIndex in it.config && it.holds("清新蓝") }.config[SemanticsActions.ScrollToIndex].action!!(2)
        waitFor("会员星空")
        tap("会员星空")
        assertTrue(purchaseOpened)
        // Calling the model directly checks its own level check apart from the page: it must set
        // the message and start no download or install.
        model.onSkinSelected(model.uiState.value.themeSkins.themes.single { it.id == "skin-103" })
        assertEquals("当前会员等级不足", model.messageState.value)
        assertTrue(model.skinStatuses.value.isEmpty() && skins.installedPackages.value.none { it.id == "skin-103" })
    }

    @Test
    fun voiceReadingButtonAsksForConsentThenOpensTheSystemSettings() {
        var step = ""
        // A Compose mutable state read inside setContent, so assigning it and idling the looper
        // recomposes the tab with the other button.
        val state = androidx.compose.runtime.mutableStateOf(AccessibilityReadingState.CONSENT_REQUIRED)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                VoiceReadingTab(
                    videoUrl = "https://content.example/files/reading-1.mp4", playing = false, accessibilityReadingState = state.value,
                    onOpenAccessibilitySettings = { step = "settings" }, onAcceptPointReadingConsent = { step = "consent" },
                    onPointReadingEnabledChange = { step = "enabled $it" },
                )
            }
        }
        ShadowLooper.idleMainLooper()
        tap("开启语音点读")
        assertEquals("consent", step)
        state.value = AccessibilityReadingState.SERVICE_DISABLED
        ShadowLooper.idleMainLooper()
        tap("前往系统设置")
        assertEquals("settings", step)
    }

    @Test
    fun skinDownloadNeedsALogin() {
        val model = model()
        model.onSkinSelected(ThemeSkinConfig(id = "skin-9", name = "星空", resource = "https://content.example/files/skin-9.oes"))
        assertEquals("请先登录后下载该皮肤", model.messageState.value)
        assertTrue(model.skinStatuses.value.isEmpty())
    }

    @Test
    fun skinTrialOffersATextFieldAndClosesOnATapAbove() {
        var closed = false
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { ValmetiaNewTheme { SkinTrialDialog(SkinTrialDraftViewModel()) { closed = true } } }
        ShadowLooper.idleMainLooper()
        // The trial dialog has its own window, so its nodes are collected from the latest dialog's
        // decor view rather than the activity's.
        val dialogView = ShadowDialog.getLatestDialog().window!!.decorView
        val texts = nodes(dialogView).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        assertTrue(texts.toString(), "皮肤已启用，赶紧试试吧" in texts)
        // The first clickable node that is not the editable field is the area above it; invoking
        // it must run the close callback.
        nodes(dialogView).first { SemanticsActions.OnClick in it.config && SemanticsProperties.EditableText !in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(closed)
    }
}

/** Trying a skin in the running app: the downloaded skin becomes the keyboard's, the trial ends with its text gone. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [com.valmetia.newime.app.SelectedImeShadow::class])
class HomeSkinTrialTest : com.valmetia.newime.app.MemberEntriesTestBase() {
    /**
     * Shown while the trial field is empty, so its absence after text is set proves the field took
     * the text.
     */
    private val placeholder = "皮肤已启用，赶紧试试吧"

    @Test
    fun aDownloadedSkinIsAppliedAndTriedAndTheEndedTrialForgetsItsText() {
        val activity = openFromKeyboard(null)
        runBlocking {
            // validateCredentials runs first so the server has logged a code to read for this
            // phone.
            activity.authRepository.validateCredentials("13800000043")
            activity.authRepository.loginWithCredentials("13800000043", synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000043" }[1] })
        }
        await { "清新蓝" in texts() }
        tap("清新蓝")
        await { placeholder in texts() }
        // By the time the placeholder shows, the stored settings already name skin-101 as the
        // keyboard skin.
        assertEquals("skin-101", app.userSettingsRepository.settings.value.keyboardSkinId)
        // Here nodes yields pairs of a view and a node; the first node supporting SetText is the
        // trial field, and its view tells which nodes belong to the dialog.
        val (dialog, field) = nodes().first { SemanticsActions.SetText in it.second.config }
        field.config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString("试一试"))
        await { placeholder !in texts() }
        // A tap above the field ends the trial.
        nodes().filter { it.first == dialog }.map { it.second }
            .first { SemanticsActions.OnClick in it.config && SemanticsProperties.EditableText !in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Closing the trial must drop the typed text everywhere, and tapping the skin again must
        // show the placeholder, so the earlier text is not kept.
        await { "试一试" !in texts() }
        // Trying it again opens an empty trial.
        tap("清新蓝")
        await { placeholder in texts() }
    }
}

/** A launch naming a phrase group (the test harness runs one test per class). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [com.valmetia.newime.app.SelectedImeShadow::class])
class HomePhraseGroupLaunchTest : com.valmetia.newime.app.MemberEntriesTestBase() {
    @Test
    fun aLaunchNamingAPhraseGroupOpensThatGroupOnThePhrasesTab() {
        // The block adds the group name as an extra on the launch, next to the open_phrases flag.
        val activity = openFromKeyboard(null, "open_phrases") { putExtra("open_phrase_group", "问候") }
        // The group opens in its own dialog over the tab, with its phrases.
        await { nodes().any { text(it.second) == "问候" && it.first.rootView !== activity.window.decorView } }
        assertTrue(nodes().any { text(it.second) == "你好，最近怎么样？" && it.first.rootView !== activity.window.decorView })
    }
}

/** A skin installed and chosen before this start (the keyboard service has not run in this process). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [com.valmetia.newime.app.SelectedImeShadow::class])
class HomeInstalledSkinTest : com.valmetia.newime.app.MemberEntriesTestBase() {
    @Test
    fun theHomeListShowsTheInstalledSkinAsTheKeyboardsAndTriesItWithoutADownload() {
        // The skin is downloaded and installed directly and then chosen, all before the app opens,
        // so the page has to find it installed.
        val url = "https://content.example/skins/skin-101.oes"
        val file = java.io.File(app.cacheDir, "skin-101.oes")
        runBlocking {
            ImeServiceBridge().download(url, file) {}
            SkinInstaller(app, PackageStore(app, SkinPackageStore(app))).installOnDispatcher(DownloadedFile(file, url))
        }
        // Sets both the stored keyboard_skin_id and the in-memory settings copy.
        app.userSettingsRepository.update({ putString("keyboard_skin_id", "skin-101") }) { it.copy(keyboardSkinId = "skin-101") }
        openFromKeyboard(null)
        await { "清新蓝" in texts() && "已启用" in texts() }
        // A guest's tap on it opens the trial, with no download (which would ask for a login).
        tap("清新蓝")
        // The user here is a guest, so the trial opening shows that no download was started, since
        // a download would ask for a login.
        await { "皮肤已启用，赶紧试试吧" in texts() }
    }
}
