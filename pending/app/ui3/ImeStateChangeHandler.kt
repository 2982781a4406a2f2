/*
 * Callback for keyboard state changes, bound to one skin object and one request token, that does
 * nothing once the service holds a different skin or token.
 */
package app.ui3

import app.keyboard.ui.KeyboardState
import app.skin.ResolvedKeyboardSkin
import com.valmetia.newime.app.ComposeImeService

/**
 * 先核对当前皮肤和请求令牌；就绪时标记一次并重绘界面，恢复状态交回主线程处理。
 */
internal class ImeStateChangeHandler(
    private val service: ComposeImeService,
    private val requestKey: Long,
    private val expectedState: ResolvedKeyboardSkin?,
) : (KeyboardState) -> Unit {
    override fun invoke(state: KeyboardState) {
        // The skin check uses identity (!==), so an equal but newly built skin still counts as
        // stale.
        if (expectedState == null || service.skinPack.value !== expectedState || !service.startupReady.matchesToken(requestKey)) return
        when (state) {
            KeyboardState.Preparing -> Unit
            KeyboardState.Restoring -> {
                service.mainHandler.post { service.retryAssetRestore(requestKey) }
            }

            // The token is checked again, and started must already be set; because ready is set
            // here, later Ready events skip the trace and the redraw.
            KeyboardState.Ready -> if (service.startupReady.matchesToken(requestKey) && service.startupReady.started && !service.startupReady.ready) {
                service.startupReady.ready = true
                ComposeImeService.traceStartup("assets_ready")
                service.ui?.invalidate()
            }
        }
    }
}
