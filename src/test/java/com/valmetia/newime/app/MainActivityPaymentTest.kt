package com.valmetia.newime.app

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.ime.util.ValmetiaNewTheme
import app.remote.BackendSupport
import app.settings.backup.Gender
import app.ui3.PendingPaymentStore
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
import pay.PayOrder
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

    @Test
    fun alipaysResultMakesMainActivityConfirmThePaidOrder() {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        app.userSettingsRepository.setGenderPreference(Gender.FEMALE)
        BackendSupport.startAcceptedRuntime(app)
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
        await { (AlipayHelper.orderHolder.order as PayOrder?)?.result != null }

        val membership = app.membershipRepositoryLazy.value as MembershipManager
        await { membership.memberships.value?.vip == true }
        assertNull(PendingPaymentStore(app).load())
    }
}
