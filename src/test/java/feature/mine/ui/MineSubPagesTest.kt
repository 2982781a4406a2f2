/*
 * Shows MinePageRoute for one sub-page route at a time, all bound to a single MinePageViewModel.
 * The view model sits on a guest account whose auto-renew order has been paid on the local
 * backend, with remote configs preset. The tests tap through unsubscribe, refund, message,
 * customer service, about and report flows, then check what is on screen, the view model's state,
 * or what the server recorded. Each page's activity controller is kept and closed after the test.
 * The view model is also stored in a field so a timeout message can include its state.
 */
package feature.mine.ui

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.SavedStateHandle
import app.config2.AppConfigRepository
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.environment.Environment
import app.ime.util.ValmetiaNewTheme
import app.network.Success
import app.network.ValmetiaNetwork
import app.remote.AgreementRepository
import app.remote.ApiService
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.PaySubmitRequestDto
import app.remote.PaySubmitResponseDto
import backend.LocalBackend
import com.valmetia.newime.feature.mine.MinePageViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import app.start.Screens
import app.start.Screens.nodes
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager

/** The mine sub-pages through MinePageRoute and its view model, against the local backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MineSubPagesTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    private lateinit var activity: ComponentActivity
    /**
     * Every activity controller created by showPage is added here, so all pages of a test are
     * closed after it, not only the last.
     */
    private val pages = mutableListOf<ActivityController<ComponentActivity>>()

    @After fun closePages() = pages.forEach(Screens::close)
    /**
     * Set by signedAccount. The isInitialized check lets a test that fails before this point still
     * produce a timeout message.
     */
    private lateinit var vmd: MinePageViewModel

    // Clock time too, so the frames that lay out changed lists run.
    private fun await(condition: () -> Boolean) = Screens.await(clockMillis = 20, describe = {
        "condition not reached " + nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") } + (if (::vmd.isInitialized) vmd.uiState.value.toString() else "")
    }, condition = condition)

    /**
     * True when any node's joined Text equals the label exactly.
     */
    private fun shown(label: String) = nodes().any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }

    /**
     * Unlike the other mine tests, this picks the last matching node, and a missing label fails
     * with the list of texts on screen.
     */
    private fun tap(label: String) {
        fun clickable(node: SemanticsNode?): SemanticsNode? =
            node?.takeIf { SemanticsActions.OnClick in it.config } ?: node?.parent?.let(::clickable)
        val node = nodes().lastOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
            ?: throw AssertionError("no $label in " + nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") })
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    /** A guest account with a paid, signed auto-renew order, and the page's view model on it. */
    private fun signedAccount(): Pair<MinePageViewModel, PaySubmitResponseDto> {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val order = runBlocking {
            auth.ensureSession()
            val api = ValmetiaNetwork.requireClient().create(ApiService::class.java)
            val token = "Bearer " + auth.sessionState.value.token
            (ValmetiaNetwork.executeWithRetry { api.submitAlipayAppSign(PaySubmitRequestDto("VIP_AUTO_MONTH", "ALIPAY_APP_SIGN"), token) } as Success).data as PaySubmitResponseDto
        }
        server.payOrder(order.orderNo!!)
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        // The pages' remote configs, as the start's refresh puts them (the server's features).
        val config = AppConfigRepository(context, Environment.PRODUCTION)
        // The customer config's support phone is what the customer page shows and dials. The about
        // config's agreements list is what the about page lists.
        config.rawConfigFlow.value = mapOf("IME_CUSTOMER_SERVICE_CONFIG" to """{"support":{"phone":"400-000-0000"}}""", "IME_MEMBER_PAGE_CONFIG" to "{}", "IME_APP_ABOUT_CONFIG" to """{"agreements":["《隐私政策》"]}""")
        val vm = MinePageViewModel(config, auth, AgreementRepository(auth) {}, MembershipManager(auth, runtime), SavedStateHandle())
        vmd = vm
        return vm to order
    }

    private fun showPage(route: String, vm: MinePageViewModel, onOpenDocument: (String, String) -> Unit = { _, _ -> }) {
        // The controller is recorded before the activity is read, so closePages closes it as well.
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { pages += it }.get()
        activity.setContent {
            // Only the model and the document-open callback vary between tests; the other
            // callbacks do nothing.
            ValmetiaNewTheme { MinePageRoute(route, {}, {}, { _, _ -> }, onOpenDocument, false, false, {}, {}, "", model = vm) }
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun subscriptionPageEndsTheSignedAgreement() {
        val (vm, _) = signedAccount()
        showPage("subscription", vm)
        // Payment management is refreshed explicitly after the page is shown, and the wait below
        // covers its loading flag.
        vm.refreshPaymentManagement()
        await { shown("退订") && !vm.uiState.value.paymentLoading }
        tap("退订")
        // The second tap confirms the dialog opened by the first.
        tap("确认取消")
        // Reloaded from the server, the agreement is no longer signed: the page offers no 退订.
        await { shown("暂无签约中的订阅") && !shown("退订") }
        // The view model's status reflects the reload from the server, not just the tap.
        assertEquals(false, vm.uiState.value.paymentManagement.status.subscribed)
    }

    @Test
    fun orderDetailsRefundThePaidOrder() {
        val (vm, order) = signedAccount()
        showPage("subscription", vm)
        vm.refreshPaymentManagement()
        await { shown("订阅详情") }
        tap("订阅详情")
        tap("订单详情")
        // The wait ends once the paid order's number is shown and loading has finished.
        await { shown(order.orderNo!!) && !vm.uiState.value.paymentLoading }
        tap("申请退款")
        tap("确认退款")
        // The refunded order no longer offers a refund.
        await { !shown("申请退款") && !shown("退款中") && !vm.uiState.value.paymentLoading }
        // Exactly one server order must match, and its status field must read as refunded.
        assertEquals("已退款", server.orders().single { it["orderNo"] == order.orderNo }["status"])
    }

    @Test
    fun messagePageListsTheServersMessagesAndCustomerPageTheConfiguredPhone() {
        val (vm, _) = signedAccount()
        showPage("message", vm)
        vm.refreshMessages()
        // Waits on state rather than on screen, because the list only shows after the page is
        // shown again.
        await { vm.uiState.value.notifications.isNotEmpty() }
        // Shown again on the loaded list (in this test the list growing in place was not laid out again).
        showPage("message", vm)
        await { shown("欢迎使用") }
        showPage("customer", vm)
        await { shown("400-000-0000") }
        var opened = ""
        // Replaces the content on the same activity so that the document callback records the
        // title and target.
        activity.setContent {
            ValmetiaNewTheme { MinePageRoute("customer", {}, {}, { title, url -> opened = "$title $url" }, { _, _ -> }, false, false, {}, {}, "", model = vm) }
        }
        ShadowLooper.idleMainLooper()
        tap("电话客服")
        // The dial entry passes its title and the configured phone as the two callback arguments.
        assertEquals("电话客服 400-000-0000", opened)
    }

    @Test
    fun aboutPageListsTheConfiguredAgreementAndOpensIt() {
        // Loads the documents into the config-side repository, not the remote one the view model
        // uses, so the about page can resolve the configured agreement's URL.
        app.config2.AgreementRepository.loadDocuments(RuntimeEnvironment.getApplication())
        val (vm, _) = signedAccount()
        var opened = ""
        showPage("about", vm) { title, url -> opened = "$title $url" }
        await { shown("隐私政策") }
        tap("隐私政策")
        assertEquals("隐私政策 https://ime.service.example/agreements/privacy.html", opened)
    }

    @Test
    fun reportPageSendsTheFeedbackToTheServerAndEmptiesTheForm() {
        val (vm, _) = signedAccount()
        showPage("report", vm)
        // Editable fields are the nodes that offer SetText, indexed in tree order.
        fun fields() = nodes().filter { SemanticsActions.SetText in it.config }
        // Sets text through the semantics action, then idles so the state update lands.
        fun type(index: Int, text: String) { fields()[index].config[SemanticsActions.SetText].action!!(AnnotatedString(text)); ShadowLooper.idleMainLooper() }
        type(0, "候选词排序不准")
        type(1, "13800000051")
        tap("提交")
        // Matches a received request line that starts with the feedback POST and carries both
        // typed values. The lock guards the server's log while it is read.
        await { synchronized(server.received) { server.received.any { it.startsWith("POST feedback") && "候选词排序不准" in it && "13800000051" in it } } }
        // An empty first field after sending shows the form was reset.
        await { fields()[0].config.getOrNull(SemanticsProperties.EditableText)?.text == "" }
    }

    @Test
    fun reportPagesSubmitSitsInTheTitleBar() {
        val (vm, _) = signedAccount()
        showPage("report", vm)
        fun top(label: String) = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }.boundsInRoot.top
        // A smaller top in root coordinates means higher on screen, so the submit button sits
        // above the content label.
        assertTrue(top("提交") < top("反馈内容"))
    }

    @Test
    fun loadingMoreShowsTheNextTenPastTheShownOnes() {
        val (vm, _) = signedAccount()
        // Loading from offset 10 shows ten past it, 20 in all.
        vm.loadMoreOrders(10)
        assertEquals(20, vm.messageState.value.visibleOrderCount)
        // A late call for an earlier offset does not shrink the list.
        vm.loadMoreOrders(0)
        assertEquals(20, vm.messageState.value.visibleOrderCount)
        // Messages page the same way, by ten past the offset.
        vm.loadMoreMessages(10)
        assertEquals(20, vm.messageState.value.visibleMessageCount)
    }
}
