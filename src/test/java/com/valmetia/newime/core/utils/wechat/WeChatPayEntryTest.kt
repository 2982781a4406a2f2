/*
 * Checks that pay responses passed to WeChatPayEntryActivity.onResp reach listeners registered
 * with WeChatManager.listen. Each result carries extData as its callback id and a state chosen
 * from the error code, and no response arrives once the function returned by listen has been
 * called.
 */
package com.valmetia.newime.core.utils.wechat

import android.app.Application
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pay.CallbackState

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeChatPayEntryTest {
    @Test
    fun payResponseReachesTheListenersWithItsCallbackId() {
        val results = mutableListOf<WeChatManager.Result>()
        // listen returns a function that removes this listener.
        val stop = WeChatManager.listen { results += it }
        // Without a registered WeChat the entry activity closes at once instead of staying open.
        val activity = Robolectric.buildActivity(WeChatPayEntryActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        // onResp is called directly on the finishing activity; user cancel is expected to map to
        // Cancelled.
        activity.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; extData = "order-1" })
        // A communication error is expected to map to Failed.
        activity.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_COMM; extData = "order-2" })
        stop()
        // Sent after stop(), so order-3 must not appear in results.
        activity.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK; extData = "order-3" })
        assertEquals(listOf("order-1" to CallbackState.Cancelled, "order-2" to CallbackState.Failed), results.map { it.callbackId to it.callbackState })
        assertTrue(results.all { it.isPay })
    }
}
