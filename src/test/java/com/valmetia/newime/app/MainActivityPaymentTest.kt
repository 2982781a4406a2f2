package com.valmetia.newime.app

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.ime.util.ValmetiaNewTheme
import app.remote.BackendSupport
import app.settings.backup.Gender
import app.ui3.PendingPaymentStore
import backend.LocalBackend
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import pay.AlipayHelper
import pay.PayOrder
import reward.MembershipManager
import java.util.concurrent.TimeUnit

/** MainActivity settles a stored payment when Alipay's SDK reports back, against the local backend. */
@RunWith(RobolectricTestRunner::class)
class MainActivityPaymentTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /** Every window's nodes: the pages and the dialogs above them. */
    @Suppress("UNCHECKED_CAST")
    private fun nodes(): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        return views.toList().flatMap(::nodes)
    }

    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("")
        ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")

    private fun nodes(view: View): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        if (view is ViewRootForTest) return walk(view.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        return emptyList()
    }

    private fun await(condition: () -> Boolean) {
        repeat(500) {
            // The confirmation polls the server every two seconds of the main looper's clock.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    private fun tap(label: String) {
        val node = nodes().firstOrNull { text(it) == label } ?: throw AssertionError(label + " not in " + nodes().mapNotNull(::text))
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun alipaysResultMakesMainActivityConfirmThePaidOrder() {
        val app = RuntimeEnvironment.getApplication() as ValmetiaNewApplication
        BackendSupport.wireNetwork(app)
        app.userSettingsRepository.setPrivacyAgreementAccepted(true)
        app.userSettingsRepository.setGenderPreference(Gender.FEMALE)
        app.startPrivacyRuntime()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The member overlay orders a plan: the payment is stored and Alipay's SDK runs it.
        val overlay = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        overlay.setContent { ValmetiaNewTheme { MemberPurchaseOverlay(onClose = {}) } }
        await { nodes().any { text(it) == "月度会员" } }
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
