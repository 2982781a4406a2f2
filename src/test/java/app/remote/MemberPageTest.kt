package app.remote

import android.app.Application
import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.environment.Environment
import app.io.closeable.requireData
import app.network.ValmetiaNetwork
import backend.LocalBackend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberPageTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun theServersPackagesBecomePlansWithTheirPaymentOptions() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION)).ensureSession()
        val response: MemberPageResponseDto = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchMemberPage()
        }.requireData()
        val page = response.toMemberPage()
        val plans = page.plans.map { it as MemberPlan }
        assertEquals(listOf("VIP_MONTH", "VIP_YEAR", "VIP_AUTO_MONTH"), plans.map { it.id })
        assertEquals(listOf(true, false, false), plans.map { it.selected })
        assertEquals("¥15", plans[0].price)
        assertEquals(listOf(PaymentChannel.Alipay, PaymentChannel.WeChat), plans[0].paymentChannels)
        assertEquals(MemberPaymentOption("ALIPAY_APP_SIGN", "ALIPAY_APP_SIGN"), plans[2].paymentOptions.first())
        assertEquals(true, plans[2].autoRenewSupported)
        assertEquals(3, page.benefits.size)
    }

    @Test
    fun anOrderForAPlanStaysUnpaidUntilTheServerIsPaidThenTheAppConfirmsAMember() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val session = (auth.ensureSession() as AuthSuccess).value as ClientSession
        val response: MemberPageResponseDto = ValmetiaNetwork.executeWithRetry {
            ValmetiaNetwork.createSingleAttempt().create(ApiService::class.java).fetchMemberPage()
        }.requireData()
        val plan = response.toMemberPage().plans.first() as MemberPlan
        val option = plan.paymentOptions.first()
        val instruction = submitMemberPayOrder(PaySubmitRequestDto(plan.packageCode, option.productCode), option.payOption, "Bearer " + session.token)
        assertEquals("ALIPAY_APP", instruction.payOption)
        assertTrue((instruction.payload["orderInfo"] as String).contains(instruction.orderNo))
        // Unpaid: the app's confirmation finds no payment and the account is no member.
        val repository = AgreementRepository(auth) {}
        assertFalse(repository.isPayAllowed(session.userUid, instruction.orderNo, "", instruction.payOption))
        assertFalse(ClientSession.isAllowedNow(auth.sessionState.value))
        server.payOrder(instruction.orderNo)
        assertTrue(repository.isPayAllowed(session.userUid, instruction.orderNo, "", instruction.payOption))
        assertTrue(repository.hasDetail(session.userUid))
        assertTrue(ClientSession.isAllowedNow(auth.sessionState.value))
    }
}
