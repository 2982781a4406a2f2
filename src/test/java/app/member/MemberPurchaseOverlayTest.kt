/*
 * Drives the member purchase overlay against a local backend started for each test. It taps labels
 * through the Screens helpers and checks the orders that the backend recorded. Each test opens the
 * overlay in a fresh ComponentActivity after BackendSupport.startAcceptedRuntime. In every test
 * the order list stays empty until each agreement dialog shown is accepted.
 */
package app.member

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.remote.BackendSupport
import app.start.Screens.await
import app.start.Screens.tap
import app.start.Screens.texts
import app.remote.ClientSession
import app.ime.util.ValmetiaNewTheme
import app.ui3.PendingPaymentStore
import backend.LocalBackend
import com.valmetia.newime.app.MemberPurchaseOverlay
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import app.start.Screens
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import reward.MembershipManager
import pay.AlipayHelper
import pay.CallbackState
import pay.PayOrder
import timing.ConfirmationTimer
import kotlin.time.Duration

/** The member overlay that the member tab opens, on the running app against the local backend. */
@RunWith(RobolectricTestRunner::class)
class MemberPurchaseOverlayTest {
    private lateinit var server: LocalBackend

    @Before fun startServer() { server = LocalBackend.startDefault() }

    // The page closes before the next test, so no dispatch of its recomposer is left to freeze the next page.
    @After fun closePageAndStopServer() {
        // The server is stopped in finally, so it stops even when closing the page throws.
        try {
            // A test that failed before openOverlay has no page; the isInitialized check keeps the
            // after-hook from throwing on top of that failure.
            if (::page.isInitialized) Screens.close(page)
        } finally {
            server.stop()
        }
    }

    private lateinit var page: ActivityController<ComponentActivity>
    private lateinit var activity: ComponentActivity

    /** The member overlay over the app's started runtime, against the local backend. */
    private fun openOverlay(mainRuntime: Boolean = false) {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        BackendSupport.startAcceptedRuntime(app)
        // A started MainActivity holds the main runtime, which loads the agreement documents.
        if (mainRuntime) app.onMainActivityStarted()
        // The controller is kept in a field so that the after-hook closes this same page.
        page = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = page.get()
        activity.setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
    }

    @Test
    fun withoutTheAgreementThePurchaseAsksForItInADialogAndAgreeingOrdersThePlan() {
        openOverlay()
        await { "月度会员" in texts() }

        tap("月度会员")
        await { "同意并进入" in texts() }
        // While the agreement dialog is open nothing has been ordered; the order is submitted only
        // on agreeing.
        assertEquals(0, server.orders().size)
        tap("同意并进入")
        await { "订单待支付，完成支付后将自动开通会员" in texts() }
        assertEquals("待支付", server.orders().single()["status"])
    }

    @Test
    fun anAutoRenewPlanAsksForItsRenewalAgreementAfterTheUserAgreementBeforeItIsOrdered() {
        openOverlay(mainRuntime = true)
        await { "连续包月" in texts() }

        tap("连续包月")
        await { "同意并进入" in texts() }
        tap("同意并进入")
        // This plan shows a second dialog after the first, and only accepting that one orders it.
        await { "同意并继续" in texts() }
        assertEquals(0, server.orders().size)
        tap("同意并继续")
        await { server.orders().isNotEmpty() }
        // The auto-renew plan is ordered with the signing pay option rather than a one-off
        // payment.
        assertEquals("ALIPAY_APP_SIGN", server.orders().single()["_payOption"])
    }

    @Test
    fun theChannelChosenOnThePageIsTheOneThePlanIsOrderedWith() {
        openOverlay()
        await { "微信支付" in texts() }

        // The channel is chosen before the plan; the order's payMethod shows which channel the
        // submission carried.
        tap("微信支付")
        tap("月度会员")
        await { "同意并进入" in texts() }
        tap("同意并进入")
        await { server.orders().isNotEmpty() }
        assertEquals("微信支付", server.orders().single()["payMethod"])
    }

    @Test
    fun aPaymentChannelTheFlagsSwitchOffIsNeitherShownNorOrderedWith() {
        // The backend's feature flags switch one channel off before the overlay loads.
        server.features["IME_FEATURE_FLAGS"] = mapOf("photoReadEnabled" to false, "alipayEnabled" to false)
        openOverlay()
        // joinToString also catches the channel name inside a longer label, not only as a whole
        // text.
        await { "月度会员" in texts() && "支付宝" !in texts().joinToString() }

        // The purchase button stands for the enabled channel, without choosing it first.
        tap(texts().first { it.endsWith("立即开通") })
        await { "同意并进入" in texts() }
        tap("同意并进入")
        await { server.orders().isNotEmpty() }
        // With only one channel enabled, the order goes through it.
        assertEquals("微信支付", server.orders().single()["payMethod"])
    }
}
