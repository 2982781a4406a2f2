package com.valmetia.newime.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.SystemClock
import com.ggdfwl.imezmsrf.R
import org.junit.Assert.assertEquals
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.ime.util.ValmetiaNewTheme
import app.remote.BackendSupport
import app.settings.backup.Gender
import app.config2.MemberPlan
import app.config2.PaymentChannel
import app.config2.PaymentLaunchInstruction
import app.config2.RemoteMemberContent
import app.remote.AuthSuccess
import app.ui3.PendingPayment
import app.ui3.PendingPaymentStore
import app.ui3.RecomposeModifier0
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit
import backend.LocalBackend
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import app.start.Screens
import app.start.Screens.label
import app.start.Screens.nodes
import app.start.Screens.tap
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pay.AlipayHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valmetia.newime.core.utils.wechat.WeChatManager
import pay.PayOrder
import pay.PayResult
import reward.MembershipManager

/** MainActivity settles a stored payment when Alipay's SDK reports back, against the local backend. */
@RunWith(RobolectricTestRunner::class)
class MainActivityPaymentTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    // The confirmation polls the server every two seconds of the main looper's clock.
    private fun await(condition: () -> Boolean) = Screens.await(clockMillis = 200, describe = { "condition not reached" }, condition = condition)

    /** The app past its first-run pages, its runtime started against the local backend. */
    private fun startApp(): ValmetiaNewApplication {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        app.userSettingsRepository.setGenderPreference(Gender.FEMALE)
        BackendSupport.startAcceptedRuntime(app)
        return app
    }

    @Test
    fun alipaysResultMakesMainActivityConfirmThePaidOrder() {
        val app = startApp()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The member overlay orders a plan: the payment is stored and Alipay's SDK runs it.
        val overlay = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        overlay.setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
        await { nodes().any { label(it) == "月度会员" } }
        tap("未同意")
        tap("月度会员")
        await { PendingPaymentStore(app).load() != null }
        val pending = PendingPaymentStore(app).load()!!
        // Only the test's own call pays it; the SDK's report then reaches MainActivity.
        server.payOrder(pending.orderNo)
        // Alipay's SDK answers on its own thread; a slow name lookup on a busy machine may hold it for seconds.
        Screens.await(tries = 3000, describe = { "Alipay's SDK gave no result" }) { (AlipayHelper.orderHolder.order as PayOrder?)?.result != null }

        val membership = app.membershipRepositoryLazy.value as MembershipManager
        await { membership.memberships.value?.vip == true }
        assertNull(PendingPaymentStore(app).load())
    }

    /** An order for the first plan, stored as the payment awaiting confirmation; only the test's own call pays it. */
    private fun storeOrder(app: ValmetiaNewApplication, channel: PaymentChannel = PaymentChannel.Alipay): String {
        val component = app.generatedComponent() as RecomposeModifier0
        await { component.authRepositoryProvider.get().sessionState.value.token.isNotEmpty() }
        val manager = component.memberPurchaseManagerProvider.get()
        runBlocking { manager.refreshMemberInfo() }
        val plan = (manager.memberInfoState.value as RemoteMemberContent).plans.first() as MemberPlan
        val order = runBlocking { manager.createMemberOrder(plan, channel, null, manager.buildSessionKey()) }
        val instruction = (order as AuthSuccess).value as PaymentLaunchInstruction
        PendingPaymentStore(app).save(PendingPayment(instruction.ownerUid, instruction.orderNo, "", instruction.payOption, instruction.paymentType, System.currentTimeMillis(), null, null))
        return instruction.orderNo
    }

    @Test
    fun aPaymentAlipayReportsDoneShowsTheConfirmationDialogUntilTheServerConfirmsIt() {
        val app = startApp()
        val orderNo = storeOrder(app)
        // The member overlay the order came from stays up behind the confirmation.
        val overlay = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        overlay.get().setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Alipay's SDK reports the payment done; the server has not seen it paid yet, so the dialog stays up.
        AlipayHelper.listeners.forEach { it(PayResult("9000", "", "", orderNo)) }
        await { nodes().any { label(it) == "支付确认中..." } }
        // Once the test's own call pays it, the confirmation settles it and the dialog goes.
        server.payOrder(orderNo)
        await { PendingPaymentStore(app).load() == null && nodes().none { label(it) == "支付确认中..." } }
        Screens.close(overlay)
        Screens.close(main)
    }

    @Test
    fun aPaymentBeingConfirmedWhenTheActivityStoppedIsConfirmedWhenItComesBack() {
        val app = startApp()
        val orderNo = storeOrder(app)
        val store = PendingPaymentStore(app)
        server.payOrder(orderNo)

        // The activity comes back confirming that payment (the app's first launch, as the activity saved it: no
        // splash ad): the confirmation runs and settles the paid order (the store is cleared).
        val saved = Bundle().apply { putString("confirming_payment_id", orderNo); putBoolean("first_app_launch", true) }
        Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        validateNetwork(app)
        await { store.load() == null }
    }

    private fun validateNetwork(app: ValmetiaNewApplication) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
    }

    /** MainActivity comes back confirming the unpaid order, with all but [leftMillis] of the confirmation's minute spent. */
    private fun resumeConfirming(app: ValmetiaNewApplication, orderNo: String, leftMillis: Long): ActivityController<MainActivity> {
        validateNetwork(app)
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES)
        val spent = ValmetiaNewApplication.PAYMENT_CONFIRMATION_TIMEOUT.inWholeMilliseconds - leftMillis
        val saved = Bundle().apply {
            putString("confirming_payment_id", orderNo)
            putLong("confirmation_started_at", SystemClock.elapsedRealtime() - spent)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup(saved)
    }

    @Test
    fun aPaymentWhoseConfirmationRanOutOfTimeIsNotConfirmedAgainOnItsOwn() {
        val app = startApp()
        val orderNo = storeOrder(app)
        val main = resumeConfirming(app, orderNo, 500)
        val timeout = app.getString(R.string.payment_confirmation_timeout)
        await { ShadowToast.getTextOfLatestToast() == timeout }
        val shown = ShadowToast.shownToastCount()
        // Leaving the app and coming back starts no second confirmation: no second timeout, the order stays stored.
        main.pause().stop()
        main.start().resume()
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(shown, ShadowToast.shownToastCount())
        assertNotNull(PendingPaymentStore(app).load())
        Screens.close(main)
    }

    @Test
    fun aTimedOutPaymentPaidLaterIsNotPolledAgainWhenTheActivityComesBack() {
        val app = startApp()
        val orderNo = storeOrder(app)
        val main = resumeConfirming(app, orderNo, 500)
        await { ShadowToast.getTextOfLatestToast() == app.getString(R.string.payment_confirmation_timeout) }
        // Paid now: a confirmation started again would find it and settle it.
        server.payOrder(orderNo)
        main.pause().stop()
        main.start().resume()
        repeat(100) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); Thread.sleep(20) }
        assertNotNull(PendingPaymentStore(app).load())
        Screens.close(main)
    }

    @Test
    fun aPaymentAlipayReportsCancelledIsSettledAsCancelledWhenItsConfirmationEnds() {
        val app = startApp()
        val orderNo = storeOrder(app)
        val main = resumeConfirming(app, orderNo, 2000)
        AlipayHelper.listeners.forEach { it(PayResult("6001", "", "", orderNo)) }
        await { PendingPaymentStore(app).load() == null }
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        Screens.close(main)
    }

    @Test
    fun aPaymentWeChatReportsCancelledIsSettledAsCancelledWhenItsConfirmationEnds() {
        val app = startApp()
        val orderNo = storeOrder(app, PaymentChannel.WeChat)
        val main = resumeConfirming(app, orderNo, 2000)
        // WeChat's pay entry hands its response on; the order's id comes back as the request's extData.
        WeChatManager.dispatchResponse(PayResp().apply { extData = orderNo; errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        await { PendingPaymentStore(app).load() == null }
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        Screens.close(main)
    }
}
