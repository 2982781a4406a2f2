/*
 * Checks two refusal paths of the webpage share: WeChatManager.shareWebpage reports NOT_CONFIGURED
 * after init fails, and launchWeChatWebpageShare rejects an oversized request before it reports
 * that WeChat is missing.
 */
package com.valmetia.newime.core.utils.wechat

import android.app.Application
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeChatShareTest {
    /**
     * A valid timeline request shared by both tests; the second test copies it to vary only the
     * title.
     */
    private val request = WeChatWebpageShareRequest(WeChatShareScene.TIMELINE, "标题", "描述", "https://example.com/page")

    @Test
    fun shareWebpageWithoutRegisteredWeChatIsNotConfigured() {
        // The host has no WeChat app, so the SDK refuses the registration.
        assertEquals(false, WeChatManager.init(RuntimeEnvironment.getApplication(), "wx0000"))
        assertEquals(WeChatShareLaunchResult.NOT_CONFIGURED, WeChatManager.shareWebpage(request))
    }

    @Test
    fun shareChecksTheRequestBeforeWeChatItself() {
        val api = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "wx0000", true)
        // A title of 171 repeated characters, which the test expects to be rejected as
        // INVALID_REQUEST.
        val longTitle = request.copy(title = "标".repeat(171))
        assertEquals(WeChatShareLaunchResult.INVALID_REQUEST, launchWeChatWebpageShare(api, longTitle))
        assertEquals(WeChatShareLaunchResult.WECHAT_NOT_INSTALLED, launchWeChatWebpageShare(api, request))
    }
}
