/*
 * Exercises the member purchase flow against one LocalBackend that the whole class shares. The
 * first test builds a MemberPurchaseManager from the session, config and image-cache pieces. It
 * loads the member page, creates an order for the page's first plan, then checks the guards on the
 * plan and the account. The second test calls submitMemberPayOrder directly with a bearer string.
 * Each test calls BackendSupport.wireNetwork before building any repository, which installs the
 * in-memory key store and the business clients. Because the server is shared, order counts are
 * compared before and after a call rather than read as absolute numbers.
 */
package app.remote

import android.app.Application
import app.config2.AppConfigRepository
import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.RemoteMemberContent
import app.config2.StateHolder
import app.environment.Environment
import backend.LocalBackend
import image.cache.ImageCache
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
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
class MemberPurchaseManagerTest {
    companion object {
        /**
         * Assigned by startServer before any test runs and stopped once all have run; the second
         * test reads its orders list.
         */
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    @Test
    fun theMemberPageLoadsAndAnOrderForItsPlanIsCreatedForTheAccountAndStaysUnpaid() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        val config = AppConfigRepository(context, Environment.PRODUCTION)
        val store = ImageCache(context, lazy { OkHttpClient() })
        // The one ImageCache is passed twice: once as the store itself and once through its
        // runtime property.
        val manager = MemberPurchaseManager(auth, config, store, store.runtime, Environment.PRODUCTION, StateHolder())

        // Loading the page publishes RemoteMemberContent and leaves packageState null. The cast
        // fails the test on any other state. The page's plans are also mirrored into
        // config.memberPlansFlow.
        manager.refreshMemberInfo()
        val page = manager.memberInfoState.value as RemoteMemberContent
        assertEquals(null, manager.packageState.value)
        assertEquals(page.plans, config.memberPlansFlow.value)
        val plan = page.plans.first() as MemberPlan
        val sessionKey = manager.buildSessionKey()
        // The key is the environment prefix joined to the current uid, for example "production:"
        // plus the uid. createMemberOrder later compares this key against the account that is
        // active when the order is placed.
        assertEquals("production:" + auth.sessionState.value.userUid, sessionKey)

        // The Alipay channel comes back as pay option "ALIPAY_APP" inside an AuthSuccess, with the
        // order owned by the session's user.
        val result = manager.createMemberOrder(plan, PaymentChannel.Alipay, null, sessionKey) as AuthSuccess
        val instruction = result.value as PaymentLaunchInstruction
        assertEquals("ALIPAY_APP", instruction.payOption)
        assertEquals(auth.sessionState.value.userUid, instruction.ownerUid)
        assertFalse(ClientSession.isAllowedNow(auth.sessionState.value))

        // An offer that no longer matches the page, or another account than the one confirmed, is refused.
        val stale = manager.createMemberOrder(plan.copy(price = "¥1"), PaymentChannel.Alipay, null, sessionKey)
        // The copied plan differs from the page's plan only in its price, and that difference
        // alone is enough for a refusal.
        assertEquals("套餐信息已更新，请重新确认后购买", (stale as ErrorResult).message)
        // Here the plan matches the page, but the key names a uid other than the signed-in one.
        val switched = manager.createMemberOrder(plan, PaymentChannel.Alipay, null, "production:other")
        assertEquals("登录账号已变化，请重新确认", (switched as ErrorResult).message)
    }

    @Test
    fun aSignPaymentGoesToItsOwnSubmitPathAndAnUnknownMethodIsRefused() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        // submitMemberPayOrder is handed a ready-made bearer value, so a session must exist before
        // its token is read.
        auth.ensureSession()
        val bearer = "Bearer " + auth.sessionState.value.token

        // The pay method is sent both inside the request DTO and as a separate argument. For the
        // entrust-sign method, the reply carries a non-empty external agreement number.
        val signed = submitMemberPayOrder(PaySubmitRequestDto("VIP_AUTO_MONTH", "WECHAT_ENTRUST_APP_SIGN"), "WECHAT_ENTRUST_APP_SIGN", bearer)
        assertEquals("WECHAT_ENTRUST_APP_SIGN", signed.payOption)
        assertTrue(signed.externalAgreementNo.isNotEmpty())
        // An unknown method fails before any request: the server holds the signed order only.
        val orders = server.orders().size
        // runCatching absorbs the failure, and the order count taken just before must stay
        // unchanged.
        assertTrue(runCatching { submitMemberPayOrder(PaySubmitRequestDto("VIP_MONTH", "UNIONPAY"), "UNIONPAY", bearer) }.isFailure)
        assertEquals(orders, server.orders().size)
    }
}
