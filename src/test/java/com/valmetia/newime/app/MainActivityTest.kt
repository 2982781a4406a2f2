/*
 * Robolectric tests that drive the real MainActivity through its Compose semantics tree. Each test
 * builds the activity from an intent and settles the paused main looper by forcing measure, layout
 * and draw. It then finds nodes by their text and clicks them by invoking the OnClick action of
 * the nearest clickable ancestor. openDestination stores privacy consent, gender and an enabled,
 * selected keyboard (through SelectedImeShadow) before the launch, and keeps each controller in
 * pages for the @After to close. Several tests end with revokePrivacyRuntime, and
 * MainActivityAnnouncementTest borrows these helpers through an instance of this class.
 */
package com.valmetia.newime.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.speech.tts.TextToSpeech
import app.ui3.RecomposeModifier0
import app.ui3.mainActivityIntent
import java.util.Locale
import org.robolectric.shadows.ShadowTextToSpeech
import app.settings.backup.Gender
import org.junit.After
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.start.Screens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The manifest's launcher: the real MainActivity opens on the privacy page, whose consent it stores. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Walks every window view depth-first: a Compose root yields its unmerged semantics tree in
     * pre-order, parent before children, a ViewGroup yields its children's nodes, and any other
     * view yields nothing. Because the tree is unmerged, a text node is separate from the
     * clickable container around it, which is why the taps below climb parents to find OnClick.
     */
    internal fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * Ten rounds of a 50 ms sleep plus an idle of the main looper, so each call spends at least
     * 500 ms of wall time and gives background work a chance to post its results. The root must
     * already have a non-zero size, since Bitmap.createBitmap rejects a zero width or height.
     */
    internal fun settle(root: View) = repeat(10) {
        Thread.sleep(50)
        // Runs the tasks already posted to the main looper, including those that background
        // threads posted during the sleep.
        ShadowLooper.idleMainLooper()
        // The paused looper runs no frame by itself: measure, lay out and draw as a frame would.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        // The bitmap is thrown away: only the draw pass matters here, as part of the frame the
        // looper would otherwise have run.
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun launcherOpensThePrivacyPageAndAcceptingStoresTheConsent() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        // The launch intent's component is an alias whose targetActivity is MainActivity, so this
        // checks that the manifest's launcher entry really reaches MainActivity.
        assertEquals(MainActivity::class.java.name, application.packageManager.getActivityInfo(intent.component!!, 0).targetActivity)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        settle(root)
        val texts = nodes(root).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        assertTrue(texts.contains("欢迎使用Valmetia"))
        // Consent is not yet stored before the tap, so the later assertion proves the tap stored
        // it.
        assertFalse(activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent)

        val agree = nodes(root).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "同意并进入" }
        // The "同意并进入" text node has no click action of its own; the first ancestor that has one
        // receives the click, and first() throws if no ancestor has one.
        generateSequence(agree) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle(root)
        assertTrue(activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent)
        // Stops the runtime that accepting started, so later tests in the same JVM do not begin
        // with it running.
        application.revokePrivacyRuntime()
    }

    /** The pages openDestination opened, closed after each test. */
    private val pages = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Resets the selected keyboard and closes every page that openDestination opened, so no test
     * inherits another's activities or IME choice.
     */
    @After
    fun clearSelectedIme() {
        SelectedImeShadow.current = null
        pages.forEach(Screens::close)
    }

    /**
     * Text of every node that has some; multi-part texts are joined without a separator, and nodes
     * without text are dropped.
     */
    internal fun texts(root: View) = nodes(root).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

    /** Opens MainActivity on the page the keyboard asks for, with the gender chosen and the keyboard picked. */
    internal fun openDestination(destination: String?, privacyAccepted: Boolean): Pair<MainActivity, View> {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        // Consent and gender are stored before the launch because the activity chooses its first
        // page while it is created.
        application.userSettingsRepository.setPrivacyAgreementAccepted(privacyAccepted)
        application.userSettingsRepository.setGenderPreference(Gender.MALE)
        // The app's own ComposeImeService is listed as enabled and made current, so the activity
        // treats its keyboard as already set up.
        val ime = InputMethodInfo(application.packageName, ComposeImeService::class.java.name, "ime", null)
        Shadows.shadowOf(application.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        val intent = Intent(application, MainActivity::class.java)
            .putExtra("open_ime_destination", destination)
        // The controller is recorded before get(), so @After closes it even when a later assertion
        // fails.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { pages += it }.get()
        val root = activity.window.decorView
        settle(root)
        return activity to root
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun theKeyboardsShortcutOpensItsPageOnceTheFirstRunPagesAreDone() {
        val (_, root) = openDestination("KeyboardFeedback", privacyAccepted = true)
        assertTrue(texts(root).contains("震动音效"))
        // The keyboard menu's gender settings entry.
        assertTrue(texts(openDestination("GenderSettings", privacyAccepted = true).second).contains("性别设置"))
        // The keyboard menu's "设置" entry (all_settings) opens the settings centre.
        assertTrue(texts(openDestination("Settings", privacyAccepted = true).second).containsAll(listOf("输入设置", "侧边栏设置")))
        // The member shortcut opens the member purchase over the home page (no backend runs here).
        val (_, memberRoot) = openDestination("Member", privacyAccepted = true)
        // With no backend running, the member overlay shows its load-failure text over the home
        // page.
        assertTrue(texts(memberRoot).containsAll(listOf("首页", "会员信息加载失败")))
        (RuntimeEnvironment.getApplication() as ValmetiaNewApplication).revokePrivacyRuntime()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun aShortcutWhileTheAppIsOpenOpensItsPage() {
        val (activity, root) = openDestination(null, privacyAccepted = true)
        assertTrue(texts(root).contains("首页"))
        // Delivers a second intent to the activity that is already running, as a shortcut tapped
        // while the app is open would.
        pages.last().newIntent(activity.mainActivityIntent().putExtra("open_ime_destination", "KeyboardFeedback"))
        settle(root)
        // The visible texts are the failure message, so a wrong page is named in the report.
        assertTrue(texts(root).toString(), texts(root).contains("震动音效"))
        (RuntimeEnvironment.getApplication() as ValmetiaNewApplication).revokePrivacyRuntime()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun theShortcutWaitsForThePrivacyAgreementAndIsNotLost() {
        val (_, root) = openDestination("KeyboardFeedback", privacyAccepted = false)
        assertTrue(texts(root).contains("欢迎使用Valmetia"))
        assertFalse(texts(root).contains("震动音效"))
        val agree = nodes(root).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "同意并进入" }
        generateSequence(agree) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // The privacy runtime and the update check start on agreeing: on a loaded machine the page may take longer.
        repeat(20) { if ("震动音效" !in texts(root)) settle(root) }
        assertTrue(texts(root).contains("震动音效"))
        (RuntimeEnvironment.getApplication() as ValmetiaNewApplication).revokePrivacyRuntime()
    }

    /** Taps the label found in view (the activity's or a dialog's window), then lets root settle. */
    internal fun tap(root: View, label: String, view: View = root) {
        // Searches only the given window, for example a dialog's decor view, but settles the
        // activity's root afterwards; with several matches the last one in the walk's pre-order is
        // tapped.
        val node = nodes(view).last { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(root)
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree holds
     * none; callers then fail with the visible texts.
     */
    internal fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun withdrawingOnThePrivacyPolicyPageStopsTheRuntimeAndShowsThePrivacyPageAgain() {
        val (activity, root) = openDestination(null, privacyAccepted = true)
        val application = activity.application as ValmetiaNewApplication
        application.startPrivacyRuntime()
        assertTrue(application.privacyRuntimeAllowed())
        tap(root, "我的")
        tap(root, "隐私政策") // the footer link
        val page = webView(root) ?: error(texts(root).toString())
        assertTrue(Shadows.shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link("ime://privacy/withdraw-consent")))
        settle(root)
        // Nothing is withdrawn until the confirmation dialog's confirm button.
        assertTrue(application.privacyRuntimeAllowed())
        // The confirm button lives in the latest dialog's own window, so it is searched there
        // while the activity's root is settled.
        tap(root, "确认撤回", ShadowDialog.getLatestDialog().window!!.decorView)
        assertFalse(application.privacyRuntimeAllowed())
        assertFalse(activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent)
        assertTrue(texts(root).contains("欢迎使用Valmetia"))
    }

    /** The policy page's in-page link, clicked by the user in the main frame. */
    internal fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun turningPersonalisedAdsOffOnThePrivacyPolicyPageAsksFirst() {
        val (activity, root) = openDestination(null, privacyAccepted = true)
        val settings = activity.userSettingsRepository
        settings.setPersonalizedAdsEnabled(true)
        assertTrue(texts(root).toString(), texts(root).contains("我的"))
        tap(root, "我的")
        tap(root, "隐私政策")
        val page = webView(root) ?: error(texts(root).toString())
        assertTrue(Shadows.shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link("ime://privacy/disable-personalized-ads")))
        settle(root)
        // The setting is still on after the link alone; only the dialog's "确认关闭" turns it off.
        assertTrue(settings.settings.value.personalizedAdsEnabled)
        tap(root, "确认关闭", ShadowDialog.getLatestDialog().window!!.decorView)
        assertFalse(settings.settings.value.personalizedAdsEnabled)
        (RuntimeEnvironment.getApplication() as ValmetiaNewApplication).revokePrivacyRuntime()
    }

    /** A launch asking for the voice-reading tab opens its page over home: the page's back arrow returns home. */
    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun theVoiceReadingLaunchsBackArrowReturnsHome() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        openDestination(null, privacyAccepted = true)
        // newIntent returns the same controller, and its activity's decor view is the root for the
        // rest of the test.
        val root = pages.last().newIntent(application.mainActivityIntent().putExtra("open_voice_reading", true)).get().window.decorView
        settle(root)
        assertTrue(texts(root).contains("请完成授权后使用语音点读"))
        // The back arrow carries no text, so it is found by a content description containing "返回".
        val arrow = nodes(root).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")?.contains("返回") == true }
        generateSequence(arrow) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(root)
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("首页", "我的")) && "请完成授权后使用语音点读" !in texts(root))
        application.revokePrivacyRuntime()
    }

    @Test
    fun theKeyboardsPhotoReadDestinationStartsPhotoReading() {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        val intent = Intent(application, MainActivity::class.java)
            .putExtra("open_ime_destination", "PhotoRead")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The PhotoRead destination starts PhotoReadActivity during setup(), so the shadow has
        // recorded that start without any settling.
        assertEquals(PhotoReadActivity::class.java.name, Shadows.shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/** The spoken announcements, in a JVM of their own: the speech and remote-config set-up they make outlives the test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityAnnouncementTest {
    /** The remote config turns the spoken announcements on: each page as it opens, and each dialog. */
    @Test
    @Config(shadows = [SelectedImeShadow::class])
    fun pagesAndDialogsAreAnnouncedAsTheyOpen(): Unit = with(MainActivityTest()) {
        val application = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        // Makes the text-to-speech shadow report the default locale as available, so the speech
        // controller can use it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val component = application.generatedComponent() as RecomposeModifier0
        // The app's speech controller, whose system voice the announcements use.
        component.speechControllerProvider.get()
        // The shadow of the engine the speech controller has just created, whose spoken text the
        // assertions read.
        val voice = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test completes the engine's initialisation itself by calling its stored listener
        // with SUCCESS.
        voice.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Waits 200 ms, settles, then returns the most recent spoken text, or null if nothing has
        // been spoken yet.
        fun spoken(root: View): String? {
            Thread.sleep(200)
            settle(root)
            return voice.lastSpokenText
        }
        val (activity, root) = openDestination(null, privacyAccepted = true)
        // Set once the start's own remote config load has run, which replaces the whole map.
        component.appConfigRepositoryProvider.get().rawConfigFlow.value = mapOf("IME_APP_ANNOUNCEMENT" to
            """{"global":{"enabled":true,"defaultPageText":"{title}，{summary}"},"surfaces":{"dialog.disablePersonalizedAds":"{title}"}}""")
        // The page template "{title}，{summary}" filled in for the home page: its title, then the
        // full-width comma, then its summary.
        assertEquals("首页，可使用常用语和语音点读功能", spoken(root))
        tap(root, "我的")
        assertEquals("我的，可查看账户和应用服务", spoken(root))
        activity.userSettingsRepository.setPersonalizedAdsEnabled(true)
        tap(root, "隐私政策")
        val page = webView(root) ?: error(texts(root).toString())
        Shadows.shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link("ime://privacy/disable-personalized-ads"))
        // The dialog's surface entry overrides the default template with "{title}", so only the
        // dialog's title is spoken.
        assertEquals("关闭个性化广告推荐", spoken(root))
        application.revokePrivacyRuntime()
    }

    /**
     * Clears the current keyboard so the shadow's choice does not leak into a later test in this
     * JVM.
     */
    @After
    fun clearSelectedIme() {
        SelectedImeShadow.current = null
    }
}
