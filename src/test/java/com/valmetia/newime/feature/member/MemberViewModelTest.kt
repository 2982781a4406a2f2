/*
 * Tests MemberViewModel's purchase rules against a local backend started once for the class.
 * viewModel wires the network, builds the auth, config, image cache and purchase manager objects,
 * starts collecting plansState, then refreshes and waits for plans to load. The first test sends
 * three bad requests and checks each message, and that the server's order count stays the same.
 * The second test pushes a raw remote config value and waits for the page's purchase config to
 * follow.
 */
package com.valmetia.newime.feature.member

import android.app.Application
import app.config2.AppConfigRepository
import app.config2.PaymentChannel
import app.config2.StateHolder
import app.environment.Environment
import app.member.DialogType
import app.remote.AgreementRepository
import app.remote.AuthRepository
import app.remote.BackendSupport
import app.remote.ClientSessionStorage
import app.remote.MemberPurchaseManager
import backend.LocalBackend
import image.cache.ImageCache
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The purchase rules of the member page's view model, against the local backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberViewModelTest {
    companion object {
        lateinit var server: LocalBackend

        @JvmStatic @BeforeClass fun startServer() { server = LocalBackend.startDefault() }

        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds. The
     * condition is checked before each sleep, so a condition already true returns at once;
     * otherwise it throws.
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
     * Assigned inside viewModel(), so it may only be read after that call.
     */
    private lateinit var config: AppConfigRepository

    /**
     * plansState is collected in the main scope before refreshPlans, and the wait returns only
     * once at least one plan is loaded, so every test starts from a filled plan list.
     */
    private fun viewModel(): MemberViewModel {
        val context = RuntimeEnvironment.getApplication()
        BackendSupport.wireNetwork(context)
        val auth = AuthRepository(ClientSessionStorage(context, Environment.PRODUCTION))
        config = AppConfigRepository(context, Environment.PRODUCTION)
        val store = ImageCache(context, lazy { OkHttpClient() })
        val manager = MemberPurchaseManager(auth, config, store, store.runtime, Environment.PRODUCTION, StateHolder())
        return MemberViewModel(config, manager, auth, AgreementRepository(auth) {}, context).also { vm ->
            vm.plansState.launchIn(MainScope())
            vm.refreshPlans()
            await { vm.plansState.value.plans.isNotEmpty() }
        }
    }

    @Test
    fun aVanishedPlanAChangedChannelOrABadConfirmationIsRefusedWithoutAnOrder() {
        val vm = viewModel()
        // The order count before any action, compared at the end to show that no order was
        // created.
        val before = server.orders().size
        // A plan id not in the loaded list.
        vm.selectPlan("no-such-plan")
        ShadowLooper.idleMainLooper()
        assertEquals("所选套餐已失效，请重新选择", vm.plansState.value.message)

        val plan = vm.plansState.value.plans.first()
        vm.selectPlan(plan.id)
        ShadowLooper.idleMainLooper()
        // The confirmation is captured before the channel change, so it still names the old
        // channel.
        val choice = vm.plansState.value.purchaseConfirmation
        // Chooses whichever of Alipay and WeChat the confirmation does not hold.
        vm.selectChannel(if (choice.paymentChannel == PaymentChannel.Alipay) PaymentChannel.WeChat else PaymentChannel.Alipay)
        ShadowLooper.idleMainLooper()
        // Hands back the stale confirmation; the expected message says the plan or channel no
        // longer holds.
        vm.handlePaymentChoice(choice.copy(step = DialogType.None))
        ShadowLooper.idleMainLooper()
        assertEquals("当前套餐或支付方式已失效", vm.plansState.value.message)

        // A payload that is not valid JSON.
        vm.confirmWithPayload(plan.id, "{not json")
        ShadowLooper.idleMainLooper()
        // The unreadable confirmation is dropped and a new one asked for, which the plain (not weekly
        // activity) page can't give.
        assertEquals("活动信息暂不可用，请刷新后重试", vm.plansState.value.message)
        // None of the three refused actions added an order on the server.
        assertEquals(before, server.orders().size)
    }

    @Test
    fun theRemoteMemberPurchaseConfigIsThePagesPurchaseConfig() {
        val vm = viewModel()
        // What the flag refresh stores for the key; the page's plans are already shown without it.
        config.rawConfigFlow.value = mapOf("IME_MEMBER_PURCHASE_COMPONENT" to """{"title":"限时开通","countdown":{"enabled":true,"durationSeconds":600}}""")
        // The countdown is checked only after the title has arrived, so both come from the same
        // update.
        await { vm.plansState.value.purchaseConfig.title == "限时开通" }
        assertEquals(600, vm.plansState.value.purchaseConfig.countdown.durationSeconds)
    }
}
