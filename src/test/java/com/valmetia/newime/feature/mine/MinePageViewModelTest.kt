/*
 * Tests MinePageViewModel against a local backend started once for the class, using a guest or
 * logged-in session from AuthRepository. The refund and unsign test creates an order through the
 * API directly, then checks the view model's messages before and after the server marks it paid.
 * The SMS login test reads the code the server logged, tries a wrong code, then the sent one, then
 * logs out. The feedback test checks the request the server received and clears the success event.
 */
package com.valmetia.newime.feature.mine

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import app.config2.AppConfigRepository
import app.config2.BusinessApiRuntime
import app.config2.RemoteConfigHolder
import app.environment.Environment
import app.remote.AccountType
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.network.Success
import app.network.ValmetiaNetwork
import app.remote.ApiService
import app.remote.BackendSupport
import app.remote.PaySubmitRequestDto
import app.remote.PaySubmitResponseDto
import app.remote.ClientSessionStorage
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reward.MembershipManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MinePageViewModelTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms; returns as soon as the
     * condition holds, otherwise throws.
     */
    private fun await(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Each call builds a fresh config repository and MembershipManager; the runtime is given the
     * local backend's base URL and no extra config.
     */
    private fun viewModel(auth: AuthRepository): MinePageViewModel {
        val context = RuntimeEnvironment.getApplication()
        val runtime = BusinessApiRuntime().apply { publish(RemoteConfigHolder(BackendSupport.BASE_URL, emptyMap())) }
        return MinePageViewModel(AppConfigRepository(context, Environment.PRODUCTION), auth, AgreementRepository(auth) {}, MembershipManager(auth, runtime), SavedStateHandle())
    }

    @Test
    fun subscriptionPageUnsignsAndRefundsOnTheServer() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        // Creates a signed auto-renew order through the API directly, not through the view model.
        // The cast to Success throws if the call failed.
        val order = runBlocking {
            auth.ensureSession()
            val api = ValmetiaNetwork.requireClient().create(ApiService::class.java)
            // The session token from ensureSession, sent with the Bearer prefix.
            val token = "Bearer " + auth.sessionState.value.token
            (ValmetiaNetwork.executeWithRetry { api.submitAlipayAppSign(PaySubmitRequestDto("VIP_AUTO_MONTH", "ALIPAY_APP_SIGN"), token) } as Success).data as PaySubmitResponseDto
        }
        val vm = viewModel(auth)
        // The order is still unpaid at this point, and the expected message refuses the refund.
        vm.refund(order.orderNo!!)
        await { vm.messageState.value.text == "订单不可退款" }
        // The server marks the order paid, after which the same refund is expected to go through.
        server.payOrder(order.orderNo!!)
        vm.refund(order.orderNo!!)
        await { vm.messageState.value.text == "已提交退款" }
        // Read from the server's own order list, so the status change is checked where it is
        // stored.
        assertEquals("已退款", server.orders().single { it["orderNo"] == order.orderNo }["status"])
        // Unsign uses the agreement number returned when the order was created.
        vm.unsign(order.externalAgreementNo!!)
        await { vm.messageState.value.text == "已提交解约" }
        // Once the last request is answered, the submitting flag is back to false.
        assertEquals(false, vm.messageState.value.submitting)
    }

    @Test
    fun smsLoginRefusesAWrongCodeAndLogsInWithTheSentOne() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        runBlocking { auth.ensureSession() }
        val vm = viewModel(auth)
        // Entered with dashes; the lookup below uses the digits only, so the test expects the
        // number to be sent without them.
        vm.setPhone("138-0000-0009")
        vm.submitLogin()
        await { vm.messageState.value.text == "验证码已发送" }
        // smsLog is read under its own lock because the server writes to it from its thread. The
        // last entry for the number is taken, and its second element is the code.
        val code = synchronized(server.smsLog) { server.smsLog.last { it[0] == "13800000009" }[1] }

        // Picks a code that is surely different from the sent one: 111111 if the sent code is
        // 000000, else 000000.
        vm.setCode(if (code == "000000") "111111" else "000000")
        vm.loginWithSmsCode()
        await { vm.messageState.value.text == "验证码错误" }
        // The failed attempt leaves the session a guest.
        assertEquals(AccountType.GUEST, auth.sessionState.value.loginType)

        vm.setCode(code)
        vm.loginWithSmsCode()
        await { vm.messageState.value.text == "登录成功" }
        assertEquals(AccountType.USER, auth.sessionState.value.loginType)
        // The stored phone is the dash-free form of the entered number.
        assertEquals("13800000009", auth.sessionState.value.phone)

        vm.logout()
        await { vm.messageState.value.text == "已退出登录" }
        assertEquals(AccountType.GUEST, auth.sessionState.value.loginType)
    }

    @Test
    fun reportPageSendsFeedbackToTheServer() {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val vm = viewModel(auth)
        // The form hands on the content and the contact; a blank contact is sent as none.
        vm.submitFeedback("键盘卡顿", " ")
        // The content is sent with a contact of a single space.
        await { vm.messageState.value.text == "反馈提交成功" }
        // The success event id is non-null after a successful submit; it is passed back to consume
        // it below.
        val eventId = vm.messageState.value.feedbackSuccessEventId!!
        // The last feedback POST the server recorded, read under the lock of its request list.
        val sent = synchronized(server.received) { server.received.last { it.startsWith("POST feedback") } }
        // The request text doubles as the failure message; it must hold the content and no contact
        // field.
        assertTrue(sent, "键盘卡顿" in sent && "\"contact\":\"" !in sent)
        vm.consumeFeedbackSuccess(eventId)
        assertEquals(null, vm.messageState.value.feedbackSuccessEventId)
    }
}
