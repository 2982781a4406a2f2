/*
 * Renders the mine page directly through MineRoute, with a MineViewModel built on a guest or
 * signed-in session and an app config whose remote flags are preset. Callbacks record the id of
 * the menu route that was opened. The tests tap entries by text, or poll the semantics tree until
 * session-dependent texts appear. One test searches every window root through WindowManagerGlobal
 * to reach the voice-reading guide's bubble. One test skips the UI and only checks that building
 * the view model leads to the membership being loaded for the session's user.
 */
package feature.mine.ui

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
import app.environment.Environment
import app.ime.util.ValmetiaNewTheme
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import backend.LocalBackend
import com.valmetia.newime.feature.mine.MineViewModel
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
import reward.MembershipManager
import app.network.Success
import app.network.ValmetiaNetwork
import app.remote.ApiService
import app.remote.PaySubmitRequestDto
import app.remote.PaySubmitResponseDto
import java.util.TimeZone

/** The mine page lists the configured menu and opens the tapped entry; its account header shows the session; its VIP card opens the member overlay. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinePageTest {
    /**
     * Started once for the class; the session, login, payment and subscription calls are made
     * against it.
     */
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity

    /**
     * Collects nodes from a given view down, switching to the unmerged semantics tree at each
     * Compose root. The parameter lets the guide test search windows other than the activity's.
     */
    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    /**
     * This tap only idles the main looper and runs no layout pass, so callers poll for slower
     * changes themselves.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Holds the id of the last menu target passed to onOpenMenu; an empty string means nothing was
     * opened yet.
     */
    private var opened = ""

    /**
     * Uses the signed-in repository when one is given, otherwise a fresh guest repository. The
     * session is ensured after the view model is built and before composition.
     */
    private fun showMine(signedIn: AuthRepository? = null, showVoiceReadingGuide: Boolean = false, onGuideConfirm: () -> Unit = {}) {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = signedIn ?: AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val config = AppConfigRepository(context, Environment.PRODUCTION)
        // The page follows the remote flags once they have arrived.
        config.rawConfigFlow.value = mapOf("IME_CUSTOMER_SERVICE_CONFIG" to "{}", "IME_MEMBER_PAGE_CONFIG" to "{}")
        // The view model is built before the session is ensured and reads the config set just
        // above.
        val model = MineViewModel(
            config, auth, AgreementRepository(auth) {},
            MembershipManager(auth, BusinessApiRuntime()),
        )
        runBlocking { auth.ensureSession() }
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            ValmetiaNewTheme {
                MineRoute(
                    showUpdateBadge = false, showDescription = false, title = "", showVoiceReadingGuide = showVoiceReadingGuide,
                    onGuideConfirm = onGuideConfirm, onGuideDismiss = {}, onAction = {}, onOpenSettings = {},
                    onOpenMenu = { opened = it.id }, icpRecordText = "", onOpenPrivacyPolicy = {},
                    onOpenPersonalInformationList = {}, content = {}, viewModel = model,
                )
            }
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun signingInLoadsTheAccountsMembership() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        val membership = MembershipManager(auth, runtime)
        // The view model is not kept. The test then waits for the membership manager to hold a
        // value for the session's user.
        MineViewModel(AppConfigRepository(context, Environment.PRODUCTION), auth, AgreementRepository(auth) {}, membership)
        runBlocking { auth.ensureSession() }
        // At most 500 polls 20 ms apart. Returning from inside repeat ends the test as a pass.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            // Passes once the membership's userUid equals the session's, showing the membership
            // belongs to the current account.
            if (membership.memberships.value?.userUid == auth.sessionState.value.userUid) return
            Thread.sleep(20)
        }
        throw AssertionError("the membership was not loaded for ${auth.sessionState.value.userUid}")
    }

    @Test
    fun menuEntryOpensItsPage() {
        showMine()
        tap("客服中心")
        assertEquals("customer", opened)
        // The account header: a guest session shows as the guest user with its masked code, and its login button opens the login entry.
        fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        // Polls the texts for up to 20 seconds, because the guest header fills in only after the
        // session and profile have loaded.
        val end = System.currentTimeMillis() + 20_000
        while ("游客用户" !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        val texts = texts()
        // The guest header must show the guest label and a text starting with the user-code
        // prefix.
        assertTrue(texts.toString(), "游客用户" in texts && texts.any { it.startsWith("用户码：") })
        // The header's login button reports "login", the same way menu entries report their ids.
        tap("立即登录")
        assertEquals("login", opened)
        // The VIP card (a guest is no member) opens the member overlay.
        tap("去开通")
        assertEquals("member", opened)
    }

    /** A signed-in member's header: the phone, the masked UID, the VIP badge and the membership's expiry; no login button. */
    @Test
    fun aSignedInMembersHeaderShowsTheExpiry() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val phone = "13800000041"
        runBlocking {
            auth.ensureSession()
            auth.validateCredentials(phone)
            // Logs in with the code the server most recently logged for this phone.
            auth.loginWithCredentials(phone, synchronized(server.smsLog) { server.smsLog.last { it[0] == phone }[1] })
            val api = ValmetiaNetwork.requireClient().create(ApiService::class.java)
            // Submits an auto-renew monthly order with the session's bearer token. The casts throw
            // unless the call succeeded with a PaySubmitResponseDto.
            val order = (ValmetiaNetwork.executeWithRetry { api.submitAlipayAppSign(PaySubmitRequestDto("VIP_AUTO_MONTH", "ALIPAY_APP_SIGN"), "Bearer " + auth.sessionState.value.token) } as Success).data as PaySubmitResponseDto
            // Marks the order as paid on the server. The details load below then brings the
            // membership into the session.
            server.payOrder(order.orderNo!!)
            // The subscription details bring the paid membership into the session.
            AgreementRepository(auth) {}.loadDetails()
        }
        // The !! requires the session to carry an expiry by now. The header text is built from
        // that expiry plus a suffix.
        val expiry = auth.sessionState.value.formatExpiry(TimeZone.getDefault())!!
        showMine(signedIn = auth)
        fun texts() = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        val end = System.currentTimeMillis() + 20_000
        while ("${expiry}过期" !in texts() && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        val texts = texts()
        // Phone, UID prefix and expiry must all be shown, and the login button must be absent.
        assertTrue(texts.toString(), phone in texts && texts.any { it.startsWith("UID：") } && "${expiry}过期" in texts && "立即登录" !in texts)
        // The VIP badge is found by a content description that is exactly one string.
        assertTrue(nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("VIP会员") })
    }

    /** The voice-reading guide is the first commit's overlay: a bubble under the menu's voice-reading row, whose tap confirms. */
    @Test
    fun voiceReadingGuideBubbleConfirms() {
        var confirmed = false
        showMine(showVoiceReadingGuide = true) { confirmed = true }
        // Reaches the windows through reflection on WindowManagerGlobal's view list, so the bubble
        // is searched for in every window root and not only in the activity's decor view.
        val global = Class.forName("android.view.WindowManagerGlobal")
        @Suppress("UNCHECKED_CAST")
        val windows = global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>
        // Copies the window list on every call before searching it.
        fun bubble() = windows.toList().flatMap { nodes(it) }.firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "点击开启语音点读" }
        val end = System.currentTimeMillis() + 10_000
        // Polls for up to ten seconds until the bubble's text is found.
        while (bubble() == null && System.currentTimeMillis() < end) { Thread.sleep(50); ShadowLooper.idleMainLooper() }
        var node = bubble()
        // Climbs from the text node to its nearest ancestor with a click action; the !! below
        // fails if there is none.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(confirmed)
    }
}
