package com.valmetia.newime.app

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.TextLayoutResult
import app.config2.AgreementRepository
import app.remote.BackendSupport
import app.settings.backup.Gender
import backend.LocalBackend
import com.bytedance.sdk.openadsdk.PlaceholderAdView
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager
import reward.RewardMembershipType
import app.start.Screens
import app.ui3.PendingPaymentStore

/** The member entries of the running app (each test class in a JVM of its own): MainActivity as the keyboard opens it. */
abstract class MemberEntriesTestBase {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    protected val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication

    /** Every window's compose roots (the pages and the dialogs above them) with their nodes. */
    @Suppress("UNCHECKED_CAST")
    protected fun nodes(): List<Pair<View, SemanticsNode>> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.toList().flatMap(::nodes)
    }

    /** A window's nodes once laid out (Screens.nodes tells why). */
    private fun nodes(view: View): List<Pair<View, SemanticsNode>> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.apply { measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode).map { view to it }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    protected fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("")

    protected fun texts() = nodes().mapNotNull { text(it.second) }

    protected fun await(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached: " + texts())
    }

    protected fun tap(label: String) {
        val node = nodes().map { it.second }.first { text(it) == label }
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    protected fun find(view: View, match: (View) -> Boolean): View? = view.takeIf(match)
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) } }

    protected lateinit var controller: ActivityController<MainActivity>

    /**
     * MainActivity opened as the keyboard opens it (the app's first launch: no splash ad), for a user past the first-run pages, once the guest session is in;
     * [launchFlag] is a switch extra of the launch instead of the keyboard's destination.
     */
    protected fun openFromKeyboard(destination: String?, launchFlag: String? = null, extras: Intent.() -> Unit = {}): MainActivity {
        app.userSettingsRepository.setGenderPreference(Gender.MALE)
        BackendSupport.startAcceptedRuntime(app)
        val ime = InputMethodInfo(app.packageName, ComposeImeService::class.java.name, "ime", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        SelectedImeShadow.current = ime
        val intent = Intent(app, MainActivity::class.java)
            .apply { destination?.let { putExtra("open_ime_destination", it) }; launchFlag?.let { putExtra(it, true) } }.apply(extras)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        await { activity.authRepository.sessionState.value.token.isNotEmpty() }
        return activity
    }

    @After
    fun clear() {
        SelectedImeShadow.current = null
        app.revokePrivacyRuntime()
    }
}

/** The keyboard's free-member offer: the reward video dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class FreeMemberOfferTest : MemberEntriesTestBase() {
    @Test
    fun theKeyboardsFreeMemberOfferShowsTheRewardDialogWhoseVideoGrantsTheFreeMembership() {
        val activity = openFromKeyboard("FreeMember")
        await { "立即领取" in texts() }
        tap("立即领取")
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        await { content.getChildAt(content.childCount - 1) is PlaceholderAdView }
        // The video plays to its end, then the user closes it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        (content.getChildAt(content.childCount - 1) as PlaceholderAdView).closeButton.performClick()
        val membership = app.membershipRepositoryLazy.value as MembershipManager
        await { membership.memberships.value?.vip == true && "立即领取" !in texts() }
        assertEquals(RewardMembershipType.FREE, membership.memberships.value?.membershipType)
        // The keyboard's offer again while the app is open: the new launch opens the dialog afresh.
        controller.newIntent(android.content.Intent(app, MainActivity::class.java).putExtra("open_ime_destination", "FreeMember"))
        await { "立即领取" in texts() }
    }
}

/** The member page's agreement links open the web page (real text layout, for the tap on the link). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class], qualifiers = "w360dp-h800dp") // a phone's height: the agreement line shows under the page's video
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAgreementLinkTest : MemberEntriesTestBase() {
    @Test
    fun anAgreementLinkOnTheMemberPageOpensItsDocumentInTheWebPage() {
        val activity = openFromKeyboard("Member")
        val label = "《会员服务协议》"
        // The link is a span of the agreement line: a tap on its characters, once the line is laid out.
        lateinit var line: Triple<View, SemanticsNode, TextLayoutResult>
        await {
            val (v, n) = nodes().firstOrNull { text(it.second)?.contains(label) == true } ?: return@await false
            val laid = mutableListOf<TextLayoutResult>().also { n.config[SemanticsActions.GetTextLayoutResult].action!!(it) }
            laid.singleOrNull()?.let { line = Triple(v, n, it) } != null
        }
        val (view, node, layout) = line
        val box = layout.getBoundingBox(text(node)!!.indexOf(label) + 2)
        val x = node.positionInRoot.x + box.center.x
        val y = node.positionInRoot.y + box.center.y
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        val url = AgreementRepository.findDocument(label)!!.url
        await { (find(activity.window.decorView) { it is WebView } as WebView?)?.let { shadowOf(it).lastLoadedUrl } == url }
        assertTrue(texts().any { label in it })
    }
}

/** A plan bought on the member page leaves the app for its checkout; coming back confirms that payment. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class MemberCheckoutReturnTest : MemberEntriesTestBase() {
    @Test
    fun returningFromTheCheckoutRecordsThePaymentsReturnAndItsConfirmationMakesTheAccountAMember() {
        val activity = openFromKeyboard("Member")
        await { "月度会员" in texts() }
        Screens.tap("未同意")
        tap("月度会员")
        val store = PendingPaymentStore(app)
        await { store.load() != null }
        val orderNo = store.load()!!.orderNo
        // The checkout takes over (the app pauses and stops), then the user comes back to it.
        controller.pause().stop()
        controller.restart().resume()
        assertEquals(orderNo, activity.mainUiState.nativeReturnId)
        // Only the test's own call pays it; the confirmation started on the return settles it.
        server.payOrder(orderNo)
        val membership = app.membershipRepositoryLazy.value as MembershipManager
        await { membership.memberships.value?.vip == true && store.load() == null }
    }
}
